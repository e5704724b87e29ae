/*
 * Builds full-screen ad info from the inherited fetchConfig and parseGame, returning null when no
 * config object is fetched.
 */
package com.obdatra.game.lib;

import android.app.Activity;

import org.json.JSONObject;

/*
 * 从 json 配置中获取全屏广告信息
 */
public final class JsonConfigLoader extends FsGameSource
{
  public JsonConfigLoader(Activity activity)
  {
    super(activity);
  }

  @Override
  public final FullScreenAdInfo getGame()
  {
    FullScreenAdInfo game = null;
    JSONObject config = fetchConfig();
    if ((config != null) && (!config.equals("")))
      game = parseGame(config);
    return game;
  }
}
