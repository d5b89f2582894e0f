package com.garvario.aghanisaudi2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{

  static AlertDialog createAboutDialog(Context context)
  {
    String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
    // The same themed wrapper is used for inflation and for the builder, so the content view and
    // the dialog frame share one style.
    ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
    View dialogView = View.inflate(themeWrapper, R.layout.about_dialog, null);
    TextView versionView = (TextView)dialogView.findViewById(R.id.app_version);
    // The version string goes through Html.fromHtml, so markup in the string resource is rendered.
    // If the package lookup fails, the version part is empty.
    if (versionView != null)
      versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
    TextView developerView = (TextView)dialogView.findViewById(R.id.app_developer);
    if (developerView != null)
    {
      developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
      developerView.setVisibility(0);
    }
    TextView buildView = (TextView)dialogView.findViewById(R.id.build_version);
    if (buildView != null)
      buildView.setText(context.getString(R.string.about_dialog_build_version, "4.6.0/332"));
    TextView copyrightView = (TextView)dialogView.findViewById(R.id.copyright);
    if (copyrightView != null)
      copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
    View separatorView = dialogView.findViewById(R.id.about_separator);
    if (separatorView != null)
      separatorView.setVisibility(0);
    View aboutAndromoView = dialogView.findViewById(R.id.about_andromo);
    if (aboutAndromoView != null)
      aboutAndromoView.setVisibility(8);
    View logoView = dialogView.findViewById(R.id.andromo_logo);
    if (logoView != null)
      logoView.setVisibility(8);
    View bannerView = dialogView.findViewById(R.id.andromo_banner);
    if (bannerView != null)
      bannerView.setVisibility(8);
    TextView customTextView = (TextView)dialogView.findViewById(R.id.custom_text);
    if (customTextView != null)
      customTextView.setVisibility(8);
    // Analytics is initialized before it is asked whether the notice is needed and before the
    // Shown action is logged.
    AnalyticsHelper.initialize();
    View noticeView = dialogView.findViewById(R.id.analytics_notice);
    if (noticeView != null)
      noticeView.setVisibility(Analytics.isNoticeRequired(context) ? 0 : 8);
    Analytics.logAction("About Dialog", "Shown");
    // OK has a null click listener, so the builder's default dismiss is its only effect.
    return new AlertDialog.Builder(themeWrapper).setTitle(title).setView(dialogView).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
  }

  private static String getAppVersion(Context context)
  {
    String versionName = "";
    try
    {
      // Only versionName is read from the package info; the 128 flag is passed through unchanged.
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // version stays empty
    }
    return versionName;
  }

  static void updateAnalyticsNotice(Dialog dialog)
  {
    // When analytics is disabled, the notice keeps whatever visibility it last had.
    if (Analytics.isEnabled())
    {
      View noticeView = dialog.findViewById(R.id.analytics_notice);
      if (noticeView != null)
        noticeView.setVisibility(Analytics.isNoticeRequired(dialog.getContext()) ? 0 : 8);
    }
  }
}
