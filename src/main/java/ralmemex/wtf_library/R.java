package ralmemex.wtf_library;

/**
 * 空类占位
 */

public final class R
{
}
