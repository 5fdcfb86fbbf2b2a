/*
 * Loads animated GIF data for a GifMovieView off the UI thread, trying four sources in a fixed
 * order: a file named from the id, a cache file named from the URL, an app asset at the handled
 * URL, and finally an HTTP or FTP download. downloadGifMovie first checks the application's
 * GifMovieInfo cache and otherwise starts a MyAsyncTask. A static list of in-flight keys keeps the
 * same item from loading twice at once. onPostExecute stores the result, clears the key and
 * reports success or failure to the listener. getFilePath and GifDownloadingModel share one naming
 * scheme, so downloaded files are found again by the cache-file step next time.
 */
package com.zallarix.lib.gif;

import android.content.Context;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.view.View;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.download.DownloadTask;
import com.zallarix.lib.download.DownloadTaskListener;
import com.zallarix.lib.download.DownloadingModel;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.MD5;
import com.zallarix.lib.utils.UrlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GifLoader {
	
	/**
	 * Separator inside an id: the part before it picks a subfolder and the part after it picks a
	 * file name (see getFileName).
	 */
	public static String idSeparator = "#" ;
	
	public interface ImageLoadingProgressListener {
		
		void onProgressUpdate(String imageUri, View view, int current, int total);

	}
	
	/**
	 * Keys of loads still running. A key is added in downloadGifMovie and removed in
	 * onPostExecute, on success or failure, so the same item can be loaded again later.
	 */
	private static List<String> loadingMovie = new ArrayList<String>();
	
	/**
	 * If the id is already cached, the progress view is hidden and the movie is shown at once.
	 * Otherwise the view is stopped (its movie cleared) and the progress view shown before the
	 * task starts.
	 */
	public static void downloadGifMovie(GifMovieView gifMovieView,final View pbView, final String id, final String gifUrl,GifMovieDownloadListener movieListener) {
		if(gifMovieView == null || id == null){
			return;
		}
		GifMovieInfo gifMovieInfo = BaseApplication.getInstance().getGifMovieInfo(id);
		if(gifMovieInfo != null){
			if (pbView != null) {
				pbView.setVisibility(View.GONE);
			}
			gifMovieView.setMovie(gifMovieInfo.movie);
		}else{
			if (pbView != null) {
				pbView.setVisibility(View.VISIBLE);
			}
			gifMovieView.stop();
			String key = id==null?gifUrl:id;
			// A second request for a key still loading only stops the view and shows progress. Its
			// listener is never called; only the first task's listener is.
			if(loadingMovie.contains(key)){
				return;
			}
			loadingMovie.add(key);
			String url = UrlUtils.handleUrl(gifUrl, 1);
			MyAsyncTask task = new MyAsyncTask(gifMovieView.getContext(),true,id,gifUrl,url,id,key,null);
			task.movieListener = movieListener;
			task.execute(true);
		}
	}
	
	/**
	 * Background loader. The isMovie flag picks Movie decoding or GifDecoder decoding, and the
	 * result goes into the application's object cache under faceCode.
	 */
	static class MyAsyncTask extends AsyncTask<Boolean, Void, GifMovieInfo>{
		GifMovieInfo movie = null;
		WeakReference<Context> refContext;
		String faceCode;
		String gifUrl;
		String url;
		String cacheKey;
		String key;
		ImageLoadingProgressListener progressListener;
		GifMovieDownloadListener movieListener;
		boolean isMovie; //true 返回Movie ,false 返回GifDrawable
		public MyAsyncTask(Context context, boolean isMovie,String faceCode, String gifUrl, String url, String cacheKey, String key,ImageLoadingProgressListener progressListener) {
			this.isMovie =  isMovie;
			this.faceCode = faceCode;
			this.gifUrl = gifUrl;
			this.url = url;
			this.cacheKey = cacheKey;
			this.key = key;
			this.progressListener  = progressListener;
			refContext = new WeakReference<Context>(context);
		}

		@Override
		protected GifMovieInfo doInBackground(Boolean... params) {
			try{
				// Step one: a file named from the id. For an id without the separator, the id
				// itself is used as the path.
				String fileName = getFileName(faceCode);
				File f = new File(fileName); // 尝试加载。末尾名称的本地文件
				movie = getGifInfo(f,isMovie);
				if(movie != null){
					BaseApplication.getInstance().putCacheObject(faceCode, movie);
					return movie;
				}
				// Step two: the cache file derived from gifUrl. It is kept in `file`, because a
				// download names its target after it.
				String filePath = getFilePath(gifUrl);
				File file = new File(filePath);
				
				movie = getGifInfo(file,isMovie);
				if (movie != null) {
					BaseApplication.getInstance().putCacheObject(faceCode, movie);
					return movie;
				}
				// Step three: an asset at the handled url, if the Context is still alive. A
				// missing asset falls through to the download step.
				if (refContext.get() != null) {
					try {
						InputStream is = refContext.get().getAssets().open(url);
						movie = getGifMovie(is);
						if (movie != null) {
							BaseApplication.getInstance().putCacheObject(faceCode, movie);
							return movie;
						}
					} catch (IOException e) {
					}
				}
				if (url.startsWith("http://") || url.startsWith("ftp://")) {
					GifDownloadingModel model = new GifDownloadingModel(faceCode, url, 1);
					model.fileName = file.getName();
					DownloadTask task = new DownloadTask(BaseApplication.getInstance().getApplication(),model,new DownloadTaskListener() {
						
						@Override
						public void updateProcess(DownloadTask task) {
							if(progressListener != null){
								progressListener.onProgressUpdate(gifUrl, null, (int)task.getDownloadPercent(), 100);
							}
							
						}
						
						@Override
						public void preDownload(DownloadTask task) {
							
						}
						
						@Override
						public void finishDownload(DownloadTask task) {
							movie = GifLoader.getGifInfo( new File(task.getDownloadedFilePath()),isMovie);
							BaseApplication.getInstance().putCacheObject(faceCode, movie);
						}
						
						@Override
						public void errorDownload(DownloadTask task, Throwable error) {
							
						}
					});
					// run() is called directly, so the download happens synchronously on this
					// background thread. finishDownload has set `movie` by the time the return
					// below runs. After an error, `movie` stays null.
					task.run();
				}
				return movie;
				
		    } catch (Exception e) {
		
		    	e.printStackTrace();
		    }
			return null;
		}
		
		/**
		 * Example: "12#smile" gives getGifDir() + ".12" + separator + "smile.gif". Only the first
		 * two parts of the split are used.
		 */
		private String getFileName(String id){
			if(id.contains(idSeparator)){
				String[] strs = id.split(idSeparator);
				String cId = strs[0];
				String fileName = strs[1];
				return FileManager.getGifDir() + "."+cId + File.separator + fileName + ".gif";
			}else{
				return id;
			}
		}
		
		/**
		 * Runs on the UI thread. The result is cached under cacheKey, the id that downloadGifMovie
		 * checks first.
		 */
		@Override
		protected void onPostExecute(GifMovieInfo result) {
			super.onPostExecute(result);
			if(result != null){
				BaseApplication.getInstance().putGifMovieInfo(cacheKey, result);
			}
			
			loadingMovie.remove(key);
			// The listener is only called in Movie mode. A null result, or a result without a
			// Movie, counts as failure.
			if(isMovie){
				Movie value = result == null?null:result.movie;
				if(value == null ){
					movieListener.onFail(faceCode, gifUrl);
				}else{
					movieListener.onSuccess(faceCode, gifUrl,value);
				}
			}
			
		}
	}
	
	/**
	 * Decodes a local file either as a Movie or with GifDecoder; both return null if the file is
	 * absent or cannot be decoded.
	 */
	public static GifMovieInfo getGifInfo(File file , boolean isMovie){
		if(isMovie){
			return getGifMovie(file);
		}else{
			return getGifDrawable(file);
		}
	}
	
	/**
	 * 获取gif动画信息
	 */
	public static GifMovieInfo getGifDrawable(File file){
		// The GifMovieInfo size is three times the byte count that available() reports for the
		// file. For a 20,000-byte file that is 60,000.
		GifDecoder gifDecoder = null;
		int size = 0;
		if (file != null && file.exists() &&
                file.isFile()) {
			InputStream inputStream = null;
			 try {
	             inputStream =  new FileInputStream(file);
	             size = inputStream.available(); 
	             gifDecoder = new GifDecoder(inputStream);
	             gifDecoder.complete();
	            } catch (Throwable ex) {
	            	ex.printStackTrace();
	            	// the stream is only closed when decoding fails
	                try {
	                	inputStream.close();
	                } catch (Exception e) {
	                	e.printStackTrace();
	                }
	            }
	    }
		return gifDecoder==null?null:new GifMovieInfo(gifDecoder, size*3);
	}

	
	/**
	 * 获取gif动画信息
	 */
	public static GifMovieInfo getGifMovie(File file){
		Movie movie = null;
		int size = 0;
		if (file != null && file.exists() &&
                file.isFile()) {
			InputStream inputStream = null;
			BufferedInputStream bufferedInputStream = null;
			 try {
	             inputStream =  new FileInputStream(file);
	             // The buffer is twice the file's available byte count, and the stream is marked
	             // with the same limit, so the decoder can rewind anywhere in the buffered data. A
	             // 50,000-byte file gives a 100,000 buffer and a reported size of 100,000. An
	             // empty file gives 0, which BufferedInputStream rejects, so null is returned.
	             size = inputStream.available()*2;
	             bufferedInputStream = new BufferedInputStream(inputStream, size);
	             bufferedInputStream.mark(size);
	             movie = Movie.decodeStream(bufferedInputStream);
	            } catch (Throwable ex) {
	            	ex.printStackTrace();
	            } finally {
	                try {
	                	bufferedInputStream.close();
	                } catch (Exception ex) {
	                }
	                try {
	                	inputStream.close();
	                } catch (Exception ex) {
	                }
	            }
	    }
		return movie==null?null:new GifMovieInfo(movie, size);
	}
	/**
	 * Same as the File version, but for an already open stream. Both streams are closed in every
	 * case.
	 */
	public static GifMovieInfo getGifMovie(InputStream inputStream){
		Movie movie = null;
		int size = 0;
		BufferedInputStream bufferedInputStream = null;
		 try {
             size = inputStream.available()*2;
             bufferedInputStream = new BufferedInputStream(inputStream, size);
             bufferedInputStream.mark(size);
             movie = Movie.decodeStream(bufferedInputStream);
            } catch (Throwable ex) {
            	ex.printStackTrace();
            } finally {
                try {
                	bufferedInputStream.close();
                } catch (Exception ex) {
                }
                try {
                	inputStream.close();
                } catch (Exception ex) {
                }
            }
		return movie==null?null:new GifMovieInfo(movie, size);
	}
	
	/**
	 * 获取在本地文件存放路径
	 */
	public static String getFilePath(String url){
		return getFilePath(url, null,false);
	}
	
	/**
	 * @param url 请求的的url或本地路径
	 * @param fileName 指定存放文件名
	 * @param isTempFile 是否存放在临时存放路径
	 */
	private static String getFilePath(String url,String fileName,boolean isTempFile){
		// Local paths are returned unchanged. For a URL, the name is the MD5 of the URL plus
		// ".gif", or the raw URL plus ".gif" if hashing throws. Any leading dot is dropped and
		// then one is always added: getGifDir() + ".<md5>.gif", or getGifDir() + ".temp_<md5>.gif"
		// for the temporary file.
		if(UrlUtils.isLocalPath(url)){
			return url;
		}
		String filePath = fileName;
		if(fileName == null){
			filePath = url;
			try {
				filePath = MD5.getMd5s(url);
			}catch (Exception e){

			}
			filePath = filePath + ".gif";
		}
		if(filePath.startsWith(".")){
			filePath = filePath.substring(1);
		}
		StringBuffer fileSb = new StringBuffer();
		fileSb.append(FileManager.getGifDir());
    	if(isTempFile){
    		fileSb.append(".").append("temp_");
    	}else{
    		fileSb.append(".");
    	}
    	fileSb.append(filePath);
    	return fileSb.toString();
	}
	
	/**
	 * Download model whose final and temporary paths follow getFilePath's naming. When fileName is
	 * set, it replaces the hashed name.
	 */
	static class GifDownloadingModel extends DownloadingModel{
		private static final long serialVersionUID = 1L;
		public String fileName;
		public GifDownloadingModel(String id, String url, int type) {
			super(id, url, type);
		}
		
		public String getFilePath() {
			return GifLoader.getFilePath(getUrl(),fileName,false);
		}
		
		public String getTempFilePath() {
			return GifLoader.getFilePath(getUrl(),fileName,true);
		}
	}
}
