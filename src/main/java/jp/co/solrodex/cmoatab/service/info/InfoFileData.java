/*
 * Holds the values read from one content info file: the totals from its first line, and the name,
 * size and checksum of each listed file kept as text in three lists. The lists are only ever
 * appended to, and nothing here keeps them the same length, so whoever adds a name must also add
 * its size and checksum for index i to mean the same file in all three.
 */
package jp.co.solrodex.cmoatab.service.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A content's "*.info" file as parsed: line 1 is "capacity[,spread,totalPage]", then one line
 * "name,size,md5" per file.
 */
public class InfoFileData {

    private int totalCapacity;
    private String spreadType;
    private int totalPage;
    /**
     * These three lists are final and start empty, so they are never null.
     */
    private final List<String> fileNames = new ArrayList<>();
    private final List<String> sizes = new ArrayList<>();
    private final List<String> md5s = new ArrayList<>();

    public int getTotalCapacity() {
        return totalCapacity;
    }

    public void setTotalCapacity(int totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public String getSpreadType() {
        return spreadType;
    }

    public void setSpreadType(String spreadType) {
        this.spreadType = spreadType;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void addFileName(String fileName) {
        fileNames.add(fileName);
    }

    public void addSize(String size) {
        sizes.add(size);
    }

    public void addMd5(String md5) {
        md5s.add(md5);
    }
}
