/*
 * Downloads one file in blocks. Downloader threads call downloadData, which reads an HTTP stream
 * into an 8 KB buffer, queues a copy of each chunk with a snapshot of its block, and advances that
 * block in readBlocks. One writer thread, started on the first queued write and running run(),
 * writes each chunk at its snapshot offset in a RandomAccessFile and advances the matching entry
 * in writeBlocks, saving writeBlocks to the block store at most about once a second. A
 * ResponseWatchdog timer task aborts a silent request and otherwise queues EmptyRequests that make
 * the writer report progress; stop(), jointMe() and close() end the writer and release the files.
 */
package elmero.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.util.AspLog;

public class DownloadControl implements Runnable
{
	
	public final static int MAX_THREAD_NUM = 6;


	private RandomAccessFile randomFile;
	private String fileName;
	/**
	 * Replaced by the constructor argument; 0 means unknown, and getFileLength then asks the block
	 * store.
	 */
	private long fileLength = -1;

	private DownloadParser parser;


	/**
	 * Time of the writer's last syncToStorage, used to keep saves at least 1000 ms apart.
	 */
	private long lastSyncTime = 0;

	/** writeBlocks is a clone of readBlocks. */
	private DownloadBlock[] readBlocks;

	/**
	 * Tracks bytes actually written to disk, while downloaders advance readBlocks as soon as data
	 * is queued; writeBlocks is what gets saved to the block store.
	 */
	private DownloadBlock[] writeBlocks;


	private DownloadBlocks downloadBlocks;

	/**
	 * 1 runs downloaders at MIN_PRIORITY; any other value uses NORM_PRIORITY.
	 */
	private int threadPriority;

	private Timer timer;

	/**
	 * Once true, enqueue and queueWrite drop new requests.
	 */
	private boolean stopped;

	private Thread writeThread;

	/**
	 * Set after a write that has not yet been saved; close saves writeBlocks only when it is set.
	 */
	private boolean dirty;

    private Semaphore semaphore;
    /**
     * Threads currently waiting in acquire, kept so releaseAll can interrupt them.
     */
    private List<Thread> acquiredThreads;

	/**
	 * Bounded and fair: a full queue blocks downloaders in put until the writer drains it.
	 */
	private ArrayBlockingQueue<WriteRequest> writeQueue;

	private WriteEventListener listener;
	
	/**
	 * Carries a snapshot of the block's position and a private copy of the bytes, so the
	 * downloader can reuse its buffer and advance its block before the writer runs.
	 */
	static class WriteRequest
	{
	
		DownloadBlock block;
		byte[] data;
		
		WriteRequest(DownloadBlock block, byte[] buf, int readBytes)
		{
			
			if(block != null){
				// The clone keeps the current offset at read time, which the writer uses as the
				// file position.
				this.block = block.cloneFrom();
			}else{
				this.block = null;
			}
			
			// Bytes are copied only when buf holds at least readBytes; otherwise data stays null
			// and the writer treats the request as a progress tick, as with StopRequest and
			// EmptyRequest.
			if(buf != null && buf.length >= readBytes){
				this.data = new byte[readBytes];
			}else{
				this.data = null;
			}

			if(this.data != null)
				System.arraycopy(buf, 0, data, 0, readBytes);
		}

	}

	/**
	 * Polled every 100 ms while one response is read; the downloader refreshes lastActivity each
	 * time data arrives.
	 */
	static final class ResponseWatchdog extends TimerTask
	{

		private HttpRequestBase request;
		private InputStream stream;


		long lastActivity;//上次活动时间
		private long timeoutMillis;
		private EmptyRequest idleRequest;
		private DownloadControl owner;

		private boolean timedOut;

		ResponseWatchdog(DownloadControl dc,HttpRequestBase request,InputStream stream, long timeout)
		{
			this.owner = dc;
			this.stream = stream;
			this.request = request;
			// The limit is fixed at 20000 ms here regardless of the timeout argument.
			this.timeoutMillis = 20000L;

			lastActivity=System.currentTimeMillis();
			idleRequest = new EmptyRequest();
		}

		@Override
		public final void run()
		{

			DownloadControl dc=this.owner;

			// For example, lastActivity at 0 and now at 20001 trips it; 20000 does not.
			boolean timeout = System.currentTimeMillis() - lastActivity > timeoutMillis;
			if(timeout)
			{
				// timedOut makes the abort and close happen once even if the timer fires again
				// before cancel takes effect.
				if(timedOut == false){
					timedOut = true;
					HttpRequestBase httpclient = request;
					if(httpclient != null){
						// Clearing the field first keeps a later run or cancel from touching the
						// same request again.
						request = null;
						try
						{
							AspLog.w("DownloadControl","Server not response , cancel request it");
							if(!httpclient.isAborted())
								httpclient.abort();
						}catch (Exception e)
						{
							AspLog.w("DownloadControl","Server not response , cancel request fail, reason=" + e);
						}
					}

					try
					{
						AspLog.w("DownloadControl","Server not response , close inputstream ");
						InputStream inStream = stream;
						stream = null;
						// Closing the stream makes the downloader's blocked read return -1 or
						// throw, which ends its loop.
						if(inStream != null)
							inStream.close();
					}catch (Exception e)
					{
						AspLog.w("DownloadControl","Server not response , close inputstream fail, reason="+e);
					}
				}


				// Stops further polling once the request has been given up.
				cancel();
			}else{
				if(dc != null){
					// While data is flowing, the idle request makes the writer thread report
					// progress. It is skipped when the queue is full.
					dc.writeQueue.offer(idleRequest);
				}
			}
		}

		@Override
		public final boolean cancel()
		{
			// Drops references so the timer's queue does not keep the owner, stream or request
			// reachable; also called from the downloader's finally block.
			owner = null;
			stream = null;
			request = null;
			return super.cancel();
		}

	}

	public static interface WriteEventListener{
		void onEvent(ProgressEvent e);

		/**
		 * writeDirectly is true when called from the writer thread's tick and false when called
		 * from a downloader after a read.
		 */
		void onProgressChanged(long length,boolean writeDirectly);
	}
	static final class ProgressEvent{
	}

	private static final String logTag = "DownloadControl";

    /**
     * Exceptions while opening the data file are printed and leave randomFile null, after which
     * queueWrite and run do nothing.
     */
    public DownloadControl(String fileName,long filelength,String blockStoreName,int blockCount,Semaphore semaphore,int priority ,DownloadParser procs,WriteEventListener listener)
    {
		try
		{
			this.fileName = fileName;
			this.fileLength = filelength;

			threadPriority = priority;
            acquiredThreads = new ArrayList<Thread>();

			// the block store is stale when the data file is missing
			if(new File(fileName).exists() == false){

				File blockStoreFile = new File(blockStoreName);
				if(blockStoreFile.exists())
					blockStoreFile.delete();
			}

			// Mode "rw" creates the file when missing; setLength then sizes it so writes at any
			// block offset fit.
			this.randomFile = new RandomAccessFile(fileName,"rw");
			if(filelength > 0)
				this.randomFile.setLength(filelength);

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// For example, 4 blocks give room for 60 requests of up to 8192 bytes each.
		writeQueue = new ArrayBlockingQueue<DownloadControl.WriteRequest>(blockCount * 15,true);
		this.downloadBlocks = new DownloadBlocks(blockStoreName,blockCount);
		long realLength = downloadBlocks.getFileLength();
		// Saved offsets are only meaningful for the same length, so progress stored for a
		// different length is discarded.
		if(filelength > 0){
    		if(realLength != filelength)
    			downloadBlocks.reset();
    
    		downloadBlocks.setFileLength(filelength);
		}else{
			AspLog.i(logTag,"filelength=0");
		}

		readBlocks = downloadBlocks.readFromStorage();

		// The writer starts from the same positions the downloaders see.
		writeBlocks = DownloadBlock.cloneFrom(readBlocks);


		this.parser = procs;
		this.listener = listener;


        this.semaphore = semaphore;


    }

	/**
	 * A shared timer is used for watchdogs; without one each download call makes and cancels its
	 * own.
	 */
	public void attachTimer(Timer timer)
	{
		this.timer = timer;
	}

	public DownloadBlock[] getReadBlocks(){
		synchronized (this)
		{
			return readBlocks;
		}
	}

	/**
	 * The array reference is read under the lock and summed outside it, so a concurrent swap does
	 * not tear the loop.
	 */
	public int getTotalRetryCount(){

		int retryCount = 0;
		DownloadBlock[] blocks;
		synchronized (this)
		{
			blocks = readBlocks;
		}
		if(blocks != null)
			for(DownloadBlock blk : blocks){
				retryCount += blk.getRetryCount();
			}
		return retryCount;
	}

	/**
	 * Returns true when no blocks are loaded, so missing progress counts as fatal.
	 */
	public boolean isBlockFatal(){

		DownloadBlock[] blocks;
		synchronized (this)
		{
			blocks = readBlocks;
		}
		if(blocks != null){
			for(DownloadBlock blk : blocks){
				DownloadParser.ErrorControl ec = blk.getErrorControl();

				if(ec.fatal)
				{
					return true;
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * True only when at least one block asks for a retry and no block is fatal.
	 */
	public boolean needRetry(){

		boolean needRetry = false;

		int failCount = 0;
		synchronized (this)
		{
			DownloadBlock[] blocks;
			synchronized (this)
			{
				blocks = readBlocks;
			}
			if(blocks != null)
				for(DownloadBlock blk : blocks){
					DownloadParser.ErrorControl ec = blk.getErrorControl();

					if(ec.needRetry)
					{
						failCount++;
					}

				}

			needRetry = failCount > 0 && isBlockFatal() == false;
		}

		return needRetry;
	}

	/**
	 * With a range, picks the first block whose span holds rangeStart and which has already
	 * received up to it; without one, the first incomplete block. For example, a block from 0 to
	 * 1000 at current 400 matches rangeStart 400 but not 500.
	 */
	public DownloadBlock findMatchBlock(ContentRange range)
    {
		DownloadBlock findBlk = null;
		DownloadBlock[] blocks;
		synchronized (this)
		{
			blocks = readBlocks;
		}
		if(blocks != null){

			int size = blocks.length;
			if(range != null){
				long offset = range.rangeStart;
				for(int index = 0;index < size;index++)
				{

					DownloadBlock blk = blocks[index];

					if(blk != null){

						if(offset >= blk.getStartOffset() && offset <= blk.getCurrentOffset() && offset < blk.getEndOffset()){

							findBlk = blk;
							break;
						}
					}

				}

			}else{
				for(int index = 0;index < size;index++)
				{
					DownloadBlock blk = blocks[index];
					if(blk != null && blk.isComplete() == false){
						findBlk = blk;
						break;
					}

				}
			}
		}
        
        return findBlk;

    }

	public DownloadBlock getFirstNotCompleteBlock(){
		DownloadBlock findBlk = null;
		DownloadBlock[] blocks;
		synchronized (this)
		{
			blocks = readBlocks;
		}
		if(blocks != null){
			for(DownloadBlock blk : blocks){
				if(blk != null && blk.isComplete() == false){

					findBlk = blk;
					break;
				}
			}
		}
		return findBlk;

	}
	/**
	 * Counts bytes received and queued, including ones the writer has not yet stored.
	 */
	public long getReadLength()
	{

		long len = 0L;
		DownloadBlock[] blocks;
		synchronized (this)
		{
			blocks = readBlocks;
		}
		if(blocks != null){
			for(DownloadBlock blk : blocks){
				if(blk != null){
					len += blk.getWroteLength();
				}
			}
		}
		return len;
	}

	/**
	 * Reads the block store, so the total reflects only the last save, which can trail the writer
	 * by up to about a second.
	 */
	public long getWroteLength()
    {
		long len = 0L;
		DownloadBlock[] blocks = downloadBlocks.readFromStorage();
		if(blocks != null){

			for(DownloadBlock blk : blocks){
				if(blk != null){
					len += blk.getWroteLength();
				}
			}
        }

		return len;
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Any non-zero field value, negative included, is returned as given; after close the store is
	 * gone and a zero field yields 0.
	 */
	public long getFileLength()
	{

		long len = 0L;
		DownloadBlocks handler;
		long filelen;
		synchronized (this)
		{
			handler = downloadBlocks;
			filelen = fileLength;
		}

		if(filelen == 0L){
			len = handler!=null?handler.getFileLength():0;
		}else{
			len = filelen;
		}

		return len;
	}

	/**
	 * Closes the data file, saves writeBlocks if dirty, closes the store and may delete its file;
	 * the fields are cleared last, so the writer's reload of randomFile then finds null and skips
	 * writes.
	 */
	public void close(boolean needDeleteThroughCache)
	{

		RandomAccessFile file;
		DownloadBlocks handler;
		synchronized (this)
		{
			file = this.randomFile;
			handler = this.downloadBlocks;
		}

		if(file != null)
		{
			try
			{
				file.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		if(handler != null){
			if(dirty){
				handler.syncToStorage(writeBlocks);
				dirty = false;
				handler.flush();
			}

			handler.close();

			if(needDeleteThroughCache)
				handler.deleteFile();
		}

		synchronized (this)
		{
			file = null;
			handler = null;

			this.randomFile = file;
			this.downloadBlocks = handler;
		}
	}

	/**
	 * Checks writeBlocks, so completion means the data is on disk, not only received; false when
	 * no blocks are loaded.
	 */
	public boolean isAllComplete()
	{

		DownloadBlock[] blocks;
		synchronized (this)
		{
			blocks = writeBlocks;
		}
		if(blocks != null){

			 for(DownloadBlock blk : blocks){

				 if(blk.isComplete() == false){
					 return false;
                 }
			 }
			return true;
		}

		return false;
	}

	@Override
	public void run()
	{
		RandomAccessFile fileHandler;
		synchronized (this)
		{
			fileHandler = randomFile;
		}


		try
		{
			if(fileHandler != null){

				while(Thread.interrupted() == false){

					// take waits for a request; an interrupt while waiting throws to the outer
					// catch, which skips the final flush.
					WriteRequest req = writeQueue.take();
					if(req == null)
						break;

					// A stop discards any writes still queued.
					if(req instanceof StopRequest)
					{
						writeQueue.clear();
						break;
					}

					if(Thread.interrupted())
					{
						writeQueue.clear();
						break;
					}

					String name = Thread.currentThread().getName();

					if(req.data != null && req.block != null){

						// Finds the write-side block by equality with the snapshot; -1 means no
						// match and the request is dropped.
						int rblkIndex = getReadBlockIndex(req.block);

						DownloadBlock wblk;
						synchronized (this)
						{
							if(writeBlocks != null && rblkIndex >= 0 && rblkIndex <= (writeBlocks.length - 1))
								wblk = writeBlocks[rblkIndex];
							else
								continue;
						}

						DownloadBlock rblk = req.block;

						if(wblk.equals( rblk) == false){
							AspLog.e(logTag,name + " rblk=" + rblk + " not equal to wblk=" + wblk);
							continue;
						}

						// Writes only at or before the position already written, so a gap is
						// refused. For example, with wblk current at 1000, a request at 1000 or
						// 800 is written, one at 1200 is not.
						if(rblk.getCurrentOffset() >= wblk.getStartOffset() && rblk.getCurrentOffset() <= wblk.getCurrentOffset())
						{
							long readBytes = req.data.length;

							long maxReadBytes = rblk.getCurrentOffset() + readBytes;

							long endOffset = wblk.getEndOffset();
							// Clamps to the block end; for example, offset 9000, 8192 bytes and
							// end 10000 write only 1000 bytes.
							if(maxReadBytes > endOffset)
								readBytes = endOffset - rblk.getCurrentOffset();

							synchronized (this)
							{
								fileHandler = randomFile;
							}
	
							if(fileHandler != null)
							{
	
								try
								{
									fileHandler.seek(rblk.getCurrentOffset());
									fileHandler.write(req.data,0,(int) readBytes);

									// Sets the offset from the request, so a repeated write at an
									// earlier offset moves it back to that point plus its length.
									wblk.setCurrentOffset(rblk.getCurrentOffset() + readBytes);
									this.dirty = true;

									if(System.currentTimeMillis() - lastSyncTime > 1000){
										downloadBlocks.syncToStorage(writeBlocks);
										lastSyncTime = System.currentTimeMillis();
										this.dirty = false;
									}

								}catch(Exception ex)
								{
									ex.printStackTrace();
								}
							}


						}else{

							AspLog.e(logTag,name + " writeData error blk=" + wblk + ",rblk=" + rblk);
							continue;
						}

					}else{


						// A request without data is a watchdog tick, used to report progress from
						// this thread.
						if(listener != null)
							listener.onProgressChanged(getReadLength(),true);

					}

				}

				// Saves final progress when the loop ends by stop request or interrupt check.
				flush();


			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

    private void enqueue(WriteRequest req) {
        synchronized (this)
        {
            if(stopped)
                return;
        }
        try
        {
            // put waits while the queue is full; an interrupt there is printed and the request is
            // lost.
            writeQueue.put(req);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void queueWrite(DownloadBlock block,byte[] buffers, int readBytes)
    {
		synchronized (this)
		{
			if(randomFile == null || stopped)
				return;
		}

        // The snapshot is taken before the caller advances block, so it holds the offset these
        // bytes belong at.
        DownloadBlock rblk = block.cloneFrom();

		synchronized (this)
		{
			// The writer is started on the first write and again after jointMe clears writeThread.
			if(writeThread == null){
				
				writeThread = new Thread(this);
				writeThread.setName("wdatathread");
				writeThread.start();
			}
		}

        enqueue(new WriteRequest(rblk, buffers, readBytes));

	}

	public int getReadBlockIndex(DownloadBlock block)
	{

		int desindex = -1;
		DownloadBlock[] blocks;
		synchronized (this)
		{
			blocks = readBlocks;
		}
		if(blocks != null){

			int size = blocks.length;
			for(int i = 0;i < size;i++)
			{
				DownloadBlock blk = blocks[i];

				if(block.equals( blk))
				{
					desindex = i;
					break;
				}
			}
		}

		return desindex;
	}
	
	/**
	 * Aborts the request, then drains the entity so the connection is released; failures of either
	 * step are only logged.
	 */
	private static void abortConnection(HttpRequestBase request, HttpResponse response)
	{

		if(request != null){
			if(!request.isAborted())
				try
				{
					request.abort();
				}catch(Exception e){
                    AspLog.e(logTag,"abortHttpConnection fail1, reason=" + e);
				}
		}

		if(response != null){
			try
			{
				HttpEntity ent = response.getEntity();
				if (ent != null)
					ent.consumeContent();
			}catch(Exception e){
                AspLog.e(logTag,"abortHttpConnection fail2, reason=" + e);
			}
		}

	}

	/**
	 * Runs downloaders at the configured priority and always restores NORM_PRIORITY, since the
	 * thread may be reused.
	 */
	public void downloadData(DownloadBlock block,HttpRequestBase request, HttpResponse response, InputStream stream, ContentRange range)
	{

        Thread currentThread = Thread.currentThread();
        try{
            if(threadPriority == 1)
                currentThread.setPriority(Thread.MIN_PRIORITY);
            else
                currentThread.setPriority(Thread.NORM_PRIORITY);

            this.downloadDataInPriority(block, request, response, stream, range);
        }finally{
            currentThread.setPriority(Thread.NORM_PRIORITY);
        }

	}

    /**
     * Reads until the block is complete, the chain is cancelled, the thread is interrupted, the
     * stream ends or fails, or 20000 ms pass with no data.
     */
    public void downloadDataInPriority(DownloadBlock block,HttpRequestBase request, HttpResponse response, InputStream stream, ContentRange contentRange)
    {

			byte[] buffers = new byte[8192];
            int timeout = 20000;

            long lastreadTime = System.currentTimeMillis();

			//ContentRange -Range: bytes 2600-159687/364992

			DownloadParser.ErrorControl errorControl = block.getErrorControl();

			// rangeStart must fall within the block, both ends inclusive; otherwise the connection
			// is dropped and the block marked failed.
			if(contentRange.rangeStart >= block.getStartOffset() && contentRange.rangeStart <= block.getEndOffset()){

				ResponseWatchdog watchdog = null;
		        int readBytes;

				AspLog.i(logTag,"writeDataToFile startoffset=" + block.getCurrentOffset() + ",endoffset=" + contentRange.rangeEnd);

				boolean createrTimer = false;
				Timer activeTimer = null;
		        try{

					String timerName = (Thread.currentThread().getName() + "_timer");

		        	activeTimer = this.timer;
		        	// A private timer is created when none is attached and cancelled in the
		        	// finally block.
		        	if(activeTimer == null){
		        		activeTimer = new java.util.Timer(timerName);
		        		createrTimer = true;
		        	}

					watchdog= new ResponseWatchdog(this,request,stream, (long)timeout);
					// First check after 100 ms, then every 100 ms.
					activeTimer.schedule(watchdog,100,100);

					block.getCurrentOffset();

					watchdog.lastActivity = System.currentTimeMillis();
					while(isCancel() == false && block.isComplete() == false)//一旦走到这里，说明已经进入了读数据了，也说明上面检查了range是有效的。
		            {

						if(Thread.interrupted())
							break;

		                readBytes = stream.read(buffers);

		                if(readBytes < 0 || isCancel() || Thread.interrupted()){//Socket.Close,ResponseWatchdog will closeit.
		                	AspLog.w(logTag,"writeDataToFile exit , readBytes=" + readBytes  + ",cancel=" + !isCancel() + ",interrupted=" + Thread.interrupted());
		                	errorControl.markFailed(readBytes < 0,false);
		                	break;
						}

						// no data: give up once nothing has arrived for the timeout
						if(readBytes == 0){

							long curerenttime = System.currentTimeMillis();
							if(curerenttime - lastreadTime > timeout){
								AspLog.e(logTag,"writeDataToFile wait for " + timeout + "ms still no response,cancel it.");
								errorControl.markFailed(true,false);
								break;
							}

							try
							{
								Thread.sleep(100);
							} catch (InterruptedException e)
							{
								//ResponseWatchdog will closeit.
								AspLog.e(logTag,"writeDataToFile ,current thread is interrupted.");
								break;
							}
							continue;
						}else if(readBytes > 0 && isCancel() == false){

							// Any received data clears earlier failure state for this block.
							errorControl.reset();
							long leftBytes = block.getLeftBytes();
							long remindLen=leftBytes;
							long fileOffset = block.getCurrentOffset();
							
							watchdog.lastActivity = System.currentTimeMillis();
							// For example, 500 bytes left and 8192 read: only 500 are queued and
							// the block's offset moves to its end.
							if(readBytes > remindLen)//可能服务器返回的数据特别大，作为一个防护
							{

							
								AspLog.e(logTag,"writeDataToFile data length greater than filesize fileoffset=" + fileOffset + ",blocksize=" + block.getBlockSize());
								queueWrite(block,buffers, (int) remindLen);

								// queueWrite runs before setCurrentOffset so its snapshot holds
								// the old offset.
								block.setCurrentOffset(fileOffset + remindLen);
							}else{

								queueWrite(block,buffers, readBytes);
								block.setCurrentOffset(fileOffset + readBytes);

							}

							if(this.listener != null)
								this.listener.onProgressChanged(getReadLength(),false);
							
							lastreadTime = System.currentTimeMillis();

						}

					}


		        }catch(Exception ex)
		        {
					AspLog.e(logTag,"downloadData error,reason=" + ex);

					// Includes the failure caused when the watchdog closes the stream.
					errorControl.markFailed(true,false);

				}finally
		        {
					AspLog.i(logTag,"writeDataToFile finished blk=" + block);
					if(watchdog != null)
						watchdog.cancel();
					
					if(activeTimer != null)
		                activeTimer.purge();
					
					if(createrTimer){
						if(activeTimer != null)
						{
							activeTimer.cancel();
						}
						
					}

					// Runs on every exit, so the connection is always released.
					abortConnection(request,response);

		        }
			}else{
				AspLog.e(logTag,contentRange + " is out of DownloadBlock " + block);
				abortConnection(request,response);
				errorControl.markFailed(false,true);
			}

    }

	/**
	 * Tries to queue a StopRequest without blocking; if that fails because the queue is full or
	 * missing, the writer is interrupted and the queue cleared instead. stopped is true on return
	 * in every case.
	 */
	public void stop()
	{

		ArrayBlockingQueue<WriteRequest> queue = writeQueue;

		if(queue != null && stopped == false)
		{

			stopped = queue.offer(new StopRequest());
		}

		if(stopped == false)
		{
			if(writeThread != null)
				writeThread.interrupt();

			stopped = true;

			// Frees downloaders waiting for space, since the writer no longer drains the queue.
			if(queue != null)
				queue.clear();
		}

	}

	/**
	 * With no parser every download counts as cancelled.
	 */
	public boolean isCancel()
	{

		if(parser != null){
			return parser.isChainCancelled();
		}

		return true;
	}

	/**
	 * Clears writeThread so a later write starts a new writer, and skips join when called on the
	 * writer itself, which would never return.
	 */
	public void jointMe()
	{

		Thread threadHandle;
		synchronized (this)
		{
			threadHandle = writeThread;
			writeThread = null;
		}

		if(threadHandle != null && Thread.currentThread().getId() != threadHandle.getId())
		{
			try
			{
				threadHandle.join();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

		}
	}

	public void flush(){

		flushBlocks();
	}
	/**
	 * Saves writeBlocks whether or not dirty is set.
	 */
	public void flushBlocks(){
		DownloadBlocks handler;
		synchronized (this)
		{
			handler = downloadBlocks;
		}

		if(handler != null){
			handler.syncToStorage(writeBlocks);
			dirty = false;
			handler.flush();
		}
	}


	/**
	 * Closes the data file if close was never called.
	 */
	@Override
	protected void finalize() throws Throwable
	{

		if(randomFile != null)
		{
			try
			{
				randomFile.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		super.finalize();
	}

    /**
     * Records the thread so releaseAll can interrupt it; if interrupted it logs and returns
     * normally even though no permit was taken.
     */
    public void acquire(int permits){

        if(semaphore != null)
        {
            Thread thread = Thread.currentThread();
            try
            {
                synchronized (this)
                {
                    acquiredThreads.add(thread);
                }
                semaphore.acquire(permits);
            }catch (InterruptedException e)
            {

                AspLog.e(logTag,"acquire num=" + permits + ",reason=" + e);

            }finally
            {
                synchronized (this)
                {
                    acquiredThreads.remove(thread);
                }
            }
        }
    }

    public void release(){
        if(semaphore != null)
            semaphore.release();
    }

    /**
     * Releases one permit plus one per queued waiter, for example 4 when 3 threads wait, then
     * interrupts threads recorded in acquire.
     */
    public void releaseAll(){

        if(semaphore != null)
        {
            try
            {
                semaphore.release();
                //try to release all
                int queueLen = semaphore.getQueueLength();
                if(queueLen > 0)
                    semaphore.release(queueLen);
            }catch(Exception e){

            }

            List<Thread> threads = new ArrayList<Thread>();

            synchronized (this)
            {
                for(Thread t : this.acquiredThreads){
                    threads.add(t);
                }
                acquiredThreads.clear();
            }


            if(threads.size() > 0){

                AspLog.w(logTag,"releaseAll : to interrupt each thread, total =" + threads.size());

                try
                {
                    for(Thread t : threads){
                        t.interrupt();
                    }
                }catch(Exception e){

                }
            }
        }

    }

	/**
	 * Sentinel that tells the writer to discard queued requests and exit.
	 */
	static final class StopRequest extends WriteRequest
	{

		StopRequest()
		{
			super(null, null, 0);
		}
	}
	/**
	 * Progress tick with no data, queued by the watchdog.
	 */
	static final class EmptyRequest extends WriteRequest
	{

		EmptyRequest()
		{
			super(null, null, 0);
		}
	}
}
