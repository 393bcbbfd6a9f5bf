// Stand-in for Play services common's zzs: the four values app.bytes.ParcelCreator reads from a parcel (fields 1 to 4).
package com.google.android.gms.common;

import android.os.IBinder;

public class zzs {
    public final String zza;
    public final IBinder zzb;
    public final boolean zzc;
    public final boolean zzd;

    public zzs(String zza, IBinder zzb, boolean zzc, boolean zzd) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
    }
}
