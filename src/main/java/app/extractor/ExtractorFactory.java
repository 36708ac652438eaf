/*
 * Offers one shared instance, kept single by its private constructor. Both methods return an h_2
 * array from a static bnQF call, and the Uri overload also passes this instance to that call.
 */
package app.extractor;

import android.net.Uri;

import com.applovin.exoplayer2.e.a.a_2;
import com.applovin.exoplayer2.e.h_2;
import com.applovin.exoplayer2.e.l_2;
import com.applovin.exoplayer2.e.yTd_2;

import java.util.Map;

public final class ExtractorFactory implements l_2 {
  public static final ExtractorFactory instance = new ExtractorFactory();

  private ExtractorFactory() {}

  @Override
  public h_2[] a(Uri uri, Map map) {
    return yTd_2.bnQF(this, uri, map);
  }

  @Override
  public final h_2[] createExtractors() {
    return a_2.bnQF();
  }
}
