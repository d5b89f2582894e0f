package com.garvario.aghanisaudi2016;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per track of a playlist, on the screen's row layout (a TextView "title" and a TextView
 * "state"). The current track's row shows the playlist's playback state. The screens redraw it
 * after every state change.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutRes;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutRes = rowLayoutRes;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Redraws the list with the new playlist's count and rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows an empty list, so getItem() and getView() are never asked for a
		// row.
		return (playlist == null) ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both TextViews are set on every call, so a recycled row never keeps another track's
		// state.
		View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutRes, parent, false);
		((TextView) row.findViewById(R.id.title)).setText(playlist.getItem(position).getTitle());
		((TextView) row.findViewById(R.id.state))
				.setText(playlist.isCurrentIndex(position) ? playlist.getState().name() : "");
		return row;
	}
}
