/*
 * Plain data holder for one file or folder row: name, full path, size, directory flag, child
 * count, modification time and read and write flags. toString prints every field, which the row
 * code logs.
 */
package com.evlador.browser.downloadtrace;

public class FileInfo {
    public String    fileName;
    public String    filePath;
    public long        fileSize;
    public boolean    IsDir;
    public int        Count;
    public long    ModifiedDate;
    public boolean canRead;
    public boolean canWrite;
    
    public String toString(){
        return "fileName: " + fileName +
                ", filePath: " + filePath +
                ", fileSize: " + fileSize +
                ", IsDir: " + IsDir +
                ", Count: " + Count +
                ", ModifiedDate: " + ModifiedDate +
                ", canRead: " + canRead +
                ", canWrite: " + canWrite;
    }
}
