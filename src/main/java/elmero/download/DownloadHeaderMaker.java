/*
 * Builds download request headers: after the default headers it drops any Range header, adds
 * Accept for some source types, then sets a Range either from a start offset or from a block's
 * current and end offsets. On WAP networks a range is limited to 1024000 bytes, or 102400 when
 * starting at zero, and clipped to the known end.
 */
package elmero.download;

import android.content.Context;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.util.NetworkManager;

public class DownloadHeaderMaker extends DefaultHttpHeaderMaker
{
    private Context context;
    private long startOffset;
    private int sourceType;
	private long maxEnd;
	private DownloadBlock block;

    public DownloadHeaderMaker(Context context,long startOffset,long maxEnd,int sourceType,int netFlag,String aspCookie){

        super(context);

        this.context = context;
        this.startOffset = startOffset;
        this.sourceType = sourceType;
		this.maxEnd = maxEnd;
    }
    public DownloadHeaderMaker(Context context,long startOffset,long maxEnd,int sourceType,int netFlag){
        this(context, startOffset,maxEnd, sourceType,netFlag,null);
    }

    /**
     * With a block, the Range comes from the block's offsets and startOffset is not used.
     */
    public DownloadHeaderMaker(Context context,DownloadBlock block,int sourceType,int netFlag,String aspCookie){
        super(context);
        this.sourceType = sourceType;
        this.block = block;
        this.context = context;
    }

    @Override
    public void makeHeader(HttpRequestBase request, boolean changeUserAgent)
    {
        super.makeHeader(request, changeUserAgent);

        // Removed so only the Range computed below is sent.
        request.removeHeaders("Range");

        if(sourceType == 5){
            request.removeHeaders("X-Up-Calling-Line-ID");
            request.addHeader("Accept","*/*");
        }else if(sourceType == 3){
			request.addHeader("accept","*/*");
		}

        // For example, startOffset 0 on WAP with maxEnd 50000 gives bytes=0-49999; off WAP, offset
        // 0 sends no Range and the whole body is requested.
        if(block == null){
            if(startOffset >= 0){
				NetworkInfo networkInfo = NetworkManager.getActiveNetworkInfo(context);

				boolean mustUseWap = NetworkManager.isCMWAPNetwork(networkInfo) || NetworkManager.isOtherWAPNetwork(networkInfo);

				if(mustUseWap){
					long rangeEnd = startOffset + 1024000L - 1;
					if(startOffset == 0)
						rangeEnd = 102399L;

					// maxEnd is exclusive, so the last requested byte is maxEnd-1; 0 or less means
					// unknown and leaves no clip.
					if(rangeEnd >= maxEnd && maxEnd > 0)
						rangeEnd = maxEnd-1;

					request.addHeader("Range", "bytes=" + startOffset + "-" + rangeEnd);

				}else{
					if(startOffset > 0)
						request.addHeader("Range", "bytes=" + startOffset + "-");
				}
			}
        }else{


			NetworkInfo networkInfo = NetworkManager.getActiveNetworkInfo(context);

			long curOffset = block.getCurrentOffset();
			long endOffset = block.getEndOffset();
			boolean mustUseWap = NetworkManager.isCMWAPNetwork(networkInfo) || NetworkManager.isOtherWAPNetwork(networkInfo);
			if(mustUseWap){

				// For example, current 2048000 and end 2500000 give 3071999, clipped to
				// bytes=2048000-2499999.
				long rangeEnd = curOffset + 1024000L - 1;
				if(curOffset == 0)
					rangeEnd = 102399L;

				if(rangeEnd >= endOffset && endOffset > 0)
					rangeEnd = endOffset - 1;

				request.addHeader("Range", "bytes=" + curOffset + "-" +  rangeEnd);

			}else{
				// endOffset of 0 or less is unknown, so the range is open-ended.
				if(endOffset <= 0)
					request.addHeader("Range", "bytes=" + curOffset + "-");
				else
					request.addHeader("Range", "bytes=" + curOffset + "-" + (endOffset - 1));
			}
        }
    }

    @Override
    public HttpHost getProxy(String hostname){

        return super.getProxy(hostname);

    }

}
