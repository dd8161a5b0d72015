/*
 * Retrofit interface with two GET calls to one script that select test or live mode through the
 * query string.
 */
package app.api;

import com.quadadex.chapaPay.MJPData;
import com.quadadex.chapaPay.MKPData;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ChapaApi {
    @GET("chapa.php?mode=test")
    public Call<MKPData> getOnlineDatas();

    @GET("chapa.php?mode=live")
    public Call<MJPData> getLiveData();
}
