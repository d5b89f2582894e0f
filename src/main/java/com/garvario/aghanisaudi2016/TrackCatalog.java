package com.garvario.aghanisaudi2016;

/**
 * The catalog a TrackSummary belongs to. Nothing reads it.
 */
final class TrackCatalog
{
}
