/*
 * Reads files bundled in the app's assets through the AssetManager of a static Context, and finds
 * plain files by name under the app's external files directories. setContext must run before the
 * asset methods, because getAssets and the lookup dereference _context without a null check.
 * Copying, deleting and renaming are queued on one shared single-thread executor, so those jobs
 * run one after another in the order they were submitted. Results reach callers through
 * IIkkCallback<String> via onFileNotice, which drops them when the callback is null.
 */
package com.fenrelia.FileTool;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import com.fenrelia.BasePlatform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IkkAssets {

    /**
     * Shared by all instances and static helpers; it stays null until setContext is called.
     */
    private static Context _context = null;

    public static void setContext(Context context){
        _context = context;
    }

    // 向所有注册程序目录搜素
    Set<String> _searchPaths = new HashSet<String>();
    /// 映射
    HashMap<String, String> _paths;
    /* "getExternalFilesDir(null)"指的是Android/data/包名/files目录。而外部存
      储等于此目录在内部存储中所占空间。所以直接往这个目录里放东西就ok了！*/
    String _externalFilesDir;

    /**
     * Returns the first existing file with the given name under the registered
     * search directories or the external files directory, or null if none is found.
     */
    public File fullPathForFilename(String filename)   {
        // Search order is every registered name first, then the root external files directory.
        // _searchPaths is a HashSet, so when several registered directories hold the same name,
        // which one wins is not fixed.
        File fullFile;

        // 遍历注册路径，返回第一个出现的文档路径
        for (String dirName : _searchPaths) {
            // Each registered entry is passed as the type argument of getExternalFilesDir, and the
            // call can return null, for example when external storage is unavailable.
            File externalFilesDir
                    = _context.getExternalFilesDir(dirName);
            if(null != externalFilesDir && externalFilesDir.exists() && externalFilesDir.isDirectory()){
                fullFile = getFileByPath(externalFilesDir, filename);
                if (null != fullFile) {
                    return fullFile;
                }
            }
        }

        File externalFilesDir
                = _context.getExternalFilesDir(null);
        if(null != externalFilesDir && !"".equals(externalFilesDir)){
            fullFile = getFileByPath(externalFilesDir, filename);
            if (null != fullFile) {
                return fullFile;
            }
        }

        return null;
    }

    public File getFileByPath(File fileRootPath, String filename) {
        // The name is appended after "/", so it may carry subfolders: root /x/files with
        // "img/a.png" gives /x/files/img/a.png. A directory at that path counts as not found.
        File file = new File(fileRootPath.getAbsoluteFile() + "/" + filename);
        if(file.exists() && file.isFile()){
            return file;
        }
        return null;
    }

    public  static InputStream getAssetsInputStream(String path) {
        try {
            // The path is relative to the assets root, e.g. "config/a.json". Any failure is logged
            // and turned into null, including a missing Context.
            return getAssets().open(path);
        } catch (Exception e) {
            BasePlatform.print("#获取文件流失败:"+ path);
            return null;
        }
    }

    static AssetManager getAssets(){
        return _context.getResources().getAssets();
    }

    public Drawable getAssetsDrawable(String assetsPath){
        InputStream is = getAssetsInputStream(assetsPath);
        if(null != is){
            // The stream is closed after decoding; the asset path serves as the drawable's source
            // name.
            Drawable drawable = Drawable.createFromStream(is, assetsPath);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return drawable;
        }
        return null;
    }
    //assets输出文件为通用方法，文本仅为其中常用的一个
    public String getAssetsText(String assetsPath){
        return getAssetsText(assetsPath,"UTF-8");
    }
    public String getAssetsText(String assetsPath, String encoding){
        InputStream is = getAssetsInputStream(assetsPath);
        // A missing asset gives a null stream here, and getStringFromStream then returns "" rather
        // than null.
        String text = getStringFromStream(is, encoding);
        if(null != is){
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    public String getStringFromStream(InputStream inputStream, String encoding){
        String text = "";
        try {
            // The buffer is sized from available(). A zero result returns "". Any exception, such
            // as a null stream or an unknown encoding name, is caught, and text keeps its "" value
            // because the assignment below is never reached.
            int length = inputStream.available();
            if (0 == length){
                return text;
            }
            // creat buffer cache
            byte[] buffer = new byte[length];
            // read in cache
            inputStream.read(buffer);
            // encode buffer to string
            text = new String(buffer, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    //copy文件到指定本地路径

    public Boolean copyAssetTo(String assetPath, String targetPath){
        // Starts the background copy with no callback and returns false at once, whatever the
        // outcome.
        copyAssetTo(assetPath, targetPath, null);
        return false;
    }

    /// 线程对象
    static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * targetPath is the full destination file path, not a directory. A missing asset is reported
     * at once on the caller's thread. Every other result arrives on the worker thread.
     */
    public static void copyAssetTo(final String assetPath, final String targetPath, final IIkkCallback<String> call){
        //判断文件是否存在
        if(!hasAsset(assetPath)){
            // This check runs on the caller's thread, so this failure is delivered synchronously
            // before anything is queued.
            onFileNotice(call, false, "文件:文件不存在");
            return ;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = getAssetsInputStream(assetPath);
                // hasAsset also accepts a folder, which can't be opened.
                if(null == inputStream){
                    onFileNotice(call, false, "文件:文件不存在");
                    return;
                }
                File targetFile = new File(targetPath);
                try {
                    if( !targetFile.getParentFile().exists()){
                        //如果目标文件所在的目录不存在，则创建父目录
                        targetFile.getParentFile().mkdirs();
                    }

                    //使用字节流读取数据,与流建立连接
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    // Copies in 1 KB chunks until read reports end of stream.
                    byte[] buffer = new byte[1024];  //每次读取一部分，放入缓存区域中
                    int count = 0;
                    //遍历读取数据
                    while ((count = inputStream.read(buffer))> 0){
                        fos.write(buffer,0,count);
                    }
                    //关闭资源
                    fos.close();
                    inputStream.close();

                    // On success the callback receives the target path in its message.
                    onFileNotice(call, true, "文件:"+ targetPath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Covers a target that cannot be opened for writing, such as a path naming a
                    // directory; the exception text goes to OnFail.
                    onFileNotice(call, false, "文件:"+e.getLocalizedMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    onFileNotice(call, false, "文件:"+e.getLocalizedMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Single place that maps the boolean outcome onto OnComplete or OnFail; with a null callback
     * the result is simply lost.
     */
    private static void onFileNotice(IIkkCallback<String> call, boolean result, String msg) {
        if(null != call){
            if(result){
                call.OnComplete(msg);
            }else {
                call.OnFail(msg);
            }
        }
    }

    //判断是否存在某个文件
    public static Boolean hasAsset(String assetPath){
        try {
            // The path is split into parent folder and name, and only that folder is listed:
            // "img/logo.png" lists "img" and looks for "logo.png". A top-level "a.txt" has a null
            // parent, which becomes "" and lists the assets root.
            File file = new File(assetPath);
            String fileName = file.getName();
            String parent = file.getParent();
            if(null == parent){
                parent = "";
            }
            String[] names = getAssets().list(parent);

            for (String name : names) {
                if (name.equals(fileName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void deleteFile(final String filePath, final IIkkCallback<String> call) {
        // Validation runs on the caller's thread, so an empty or missing path is reported
        // synchronously; only the deletion itself is queued.
        if(null == filePath || "".equals(filePath)){
            onFileNotice(call, false, "文件地址不能为空");
            BasePlatform.print("文件地址不能为空");
            return;
        }
        final File dirFile = new File(filePath);
        if(!dirFile.exists()){
            BasePlatform.print("文件地址不不存在");
            onFileNotice(call, false, "文件地址不不存在");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs the synchronous recursive overload on the worker; the callback's message
                // embeds the boolean result.
                boolean result = deleteFile(dirFile);
                onFileNotice(call, result, "删除结果："+ result);
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Synchronous; it works for both a single file and a whole directory tree.
     */
    public static boolean deleteFile(File dirFile) {
        if(!dirFile.exists()){
            return false;
        }
        if (dirFile.isFile()) {
            return dirFile.delete();
        }else{
            // Children go first because File.delete fails on a non-empty directory. The result
            // reflects only the final delete of the top entry. A folder that can't be listed has
            // no children to go first.
            File[] files = dirFile.listFiles();
            if (null != files) {
                for (File file : files) {
                    deleteFile(file);
                }
            }
        }
        return dirFile.delete();
    }

    public static void renameFile(final String originalFilePath, final String targetFileName, final IIkkCallback<String> call) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unlike deleteFile, every check happens on the worker thread, so even an empty
                // argument is reported asynchronously.
                if(null == originalFilePath || "".equals(originalFilePath)
                || null == targetFileName || "".equals(targetFileName)){
                    BasePlatform.print("文件地址不能为空");
                    onFileNotice(call, false, "文件地址不能为空");
                    return;
                }
                File originalFile = new File(originalFilePath);
                if(!originalFile.exists()){
                    BasePlatform.print("目标文件不存在");
                    onFileNotice(call, false, "目标文件不存在");
                    return;
                }
                String parentName = originalFile.getParent();
                // The new name is resolved inside the original's parent, so this renames in place
                // rather than moving: "/x/a.txt" with "b.txt" becomes "/x/b.txt".
                File newFile = new File(parentName,targetFileName);
                // renameTo signals failure by returning false, which is passed straight to the
                // callback as the outcome.
                boolean result = originalFile.renameTo(newFile);
                BasePlatform.print("文件"+originalFilePath+"重命名："+result);
                onFileNotice(call, result, "文件"+originalFilePath+"重命名："+result);
            }
        };
        singleThreadExecutor.execute(runnable);
    }
}
