/*
 * Groups static helpers for a fare meter app. Settings flow from loadSettings into parseSettings,
 * which reads each field through optDoubleOrDefault and clamps it. The license check combines
 * getDeviceId and updateLastSeen, which share the "license" preferences file, with a stored code.
 * Other helpers read, write and compress little-endian binary data and convert collections to
 * arrays. The rest covers coroutine plumbing for continuations, scope contexts and channel
 * collection, plus window metrics for the hosting activity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.view.Display
import android.view.WindowManager
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Array as ReflectArray
import java.util.Arrays
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import org.json.JSONObject

/**
 * Its helpers all live in the companion, so callers use them without an instance; concrete
 * subclasses only supply the abstract members at the end.
 */
abstract class MeterUtils {
	companion object {
		/**
		 * Shared zero-length result that collectionToArray returns for empty collections, so no
		 * new array is made per call.
		 */
		@JvmField
		val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

		@JvmField
		val CLOSED_EMPTY = SentinelToken("CLOSED_EMPTY", 3)

		@JvmField
		val NULL_VALUE = SentinelToken("NULL", 3)

		@JvmField
		val STATE_FLAG_2 = StateFlag(2)

		@JvmField
		val STATE_FLAG_0 = StateFlag(0)

		@JvmField
		val STATE_FLAG_1 = StateFlag(1)

		@JvmField
		val LIST_VIEW = ViewClassName("android.widget.ListView")

		@JvmField
		val RADIO_GROUP = ViewClassName("android.widget.RadioGroup")

		@JvmField
		val MENU_ITEM = ViewClassName("android.view.MenuItem")

		@JvmField
		val KEY_HOLDER = KeyHolder(13)

		/** Walks the caller chain of a stack frame when the context carries the frame marker. */
		@JvmStatic
		fun walkStackFrames(resumable: Resumable, context: CoroutineContext) {
			// Both conditions must hold; any other continuation, or a context without the marker,
			// returns at once.
			if (resumable is StackFrame && context.get(MarkerKeys.frameMarkerKey) != null) {
				var frame: StackFrame? = resumable
				do {
					frame = frame?.callerFrame()
				} while (frame != null)
			}
		}

		/**
		 * Writes the low i1 bytes of i, least significant first: i = 0x1234 with i1 = 2 gives 0x34
		 * then 0x12. Higher bits are dropped, and i1 of 0 writes nothing.
		 */
		@JvmStatic
		@Throws(IOException::class)
		fun writeLittleEndian(
			stream: ByteArrayOutputStream,
			i: Long,
			i1: Int
		) {
			stream.write(
				ByteArray(i1) { ((i shr (8 * it)) and 0xFFL).toByte() }
			)
		}

		/**
		 * The low 16 bits go out little-endian, so 300 becomes 0x2C followed by 0x01.
		 */
		@JvmStatic
		@Throws(IOException::class)
		fun writeShort(stream: ByteArrayOutputStream, i: Int) {
			writeLittleEndian(stream = stream, i.toLong(), 2)
		}

		/** Pushes the window size of the hosting activity and the display density to the target. */
		@JvmStatic
		fun updateDisplayMetrics(context: Context, target: DisplayMetricsTarget) {
			// Nothing is reported when unwrapping the context finds no Activity.
			val activity = findActivity(context)
			if (activity != null) {
				WindowMetricsSource.INSTANCE
				WindowMetricsDefaults.mode
				val sdk = Build.VERSION.SDK_INT
				val bounds: Rect
				// From API 30 the maximum window bounds come from WindowManager; earlier versions
				// use the real size of the default display, anchored at 0,0.
				if (sdk >= 30) {
					bounds = activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
				} else {
					val windowManager = activity.getSystemService("window") as WindowManager
					val display: Display = windowManager.defaultDisplay
					val point = Point()
					display.getRealSize(point)
					bounds = Rect(0, 0, point.x, point.y)
				}
				val insets: WindowInsetsSnapshot
				if (sdk >= 30) {
					if (sdk < 30) {
						throw Exception("Incompatible SDK version")
					}
					insets = WindowMetricsProvider.INSTANCE.insetsFor(activity)
				} else {
					insets = (if (sdk >= 30) WindowMetricsApi30() else if (sdk >= 29) WindowMetricsApi29() else WindowMetricsLegacy()).build()
				}
				val left = bounds.left
				val top = bounds.top
				val right = bounds.right
				val bottom = bounds.bottom
				// Bounds are checked before use, so an inverted rect goes to
				// Preconditions.throwIllegalArgument instead of yielding a negative width or
				// height.
				if (left <= right) {
					if (top <= bottom) {
						val width = Rect(left, top, right, bottom).width().toFloat()
						val height = Rect(left, top, right, bottom).height().toFloat()
						// Width and height are the pixel sizes of the bounds, the density comes
						// from the passed context's resources, and the first argument is always 0.
						val density = context.resources.displayMetrics.density
						target.metricsReceiver.updateDisplayMetrics(0, width, height, density)
						return
					}
					Preconditions.throwIllegalArgument("top must be less than or equal to bottom, top: ", top, ", bottom: ", bottom)
					return
				}
				Preconditions.throwIllegalArgument("Left must be less than or equal to right, left: ", left, ", right: ", right)
			}
		}

		/**
		 * The fastest deflate level is used, with the default zlib header. use closes the
		 * DeflaterOutputStream so every byte is flushed before toByteArray. The finally block ends
		 * the Deflater because a stream built with a supplied Deflater does not end it.
		 */
		@JvmStatic
		@Throws(IOException::class)
		fun deflate(bs: ByteArray): ByteArray {
			val deflater = Deflater(Deflater.BEST_SPEED)
			val stream = ByteArrayOutputStream()
			try {
				DeflaterOutputStream(stream, deflater).use { it.write(bs) }
			} finally {
				deflater.end()
			}
			return stream.toByteArray()
		}

		/**
		 * Returns the device id as groups of four characters separated by dashes.
		 * Falls back to a stored random id when the Android id is missing or the known emulator value.
		 */
		@JvmStatic
		fun getDeviceId(context: Context): String {
			var id: String? = Settings.Secure.getString(context.contentResolver, "android_id")
			if (id == null || id.isBlank() || id == "9774d56d682e549c") {
				val prefs = context.getSharedPreferences("license", 0)
				id = prefs.getString("fallbackId", null)
				if (id == null) {
					// The fallback id is the first 16 hex digits of a random UUID with its dashes
					// removed. It is stored so later calls return the same id.
					val uuid = UUID.randomUUID().toString().replace("-", "")
					id = uuid.substring(0, minOf(16, uuid.length))
					prefs.edit().putString("fallbackId", id).apply()
				}
			}
			// The id is reduced to uppercase letters and digits and left-padded with zeros to 16,
			// so "abc123" becomes 0000-0000-00AB-C123. Longer ids are not cut, which gives extra
			// groups and possibly a shorter last group.
			val upper = id.uppercase(Locale.ROOT)
			val digits = upper.filter { Character.isLetterOrDigit(it) }
			return digits.padStart(16, '0').chunked(4).joinToString("-")
		}

		/** Forwards every value of the channel to the collector, cancelling the channel afterwards when asked to. */
		@JvmStatic
		suspend fun collectChannel(
			collector: ValueCollector,
			holder: ChannelHolder,
			consume: Boolean
		) {
			// Any failure, including the closed-channel error, is held here so the channel can be
			// cancelled before the failure is rethrown.
			var th: Throwable? = null
			try {
				val reader = ChannelReader(holder.channel)
				while (reader.hasNext()) {
					val value = reader.receiveResult
					// hasNext fills receiveResult. Resetting it after each read means a value is
					// never emitted twice.
					if (value === ChannelStates.NO_RECEIVE_RESULT)
						throw IllegalStateException("`hasNext()` has not been invoked")
					reader.receiveResult = ChannelStates.NO_RECEIVE_RESULT
					// A closed marker ends collection with the channel's close cause, or with a
					// ChannelClosedException when it closed without one.
					if (value === ChannelStates.CHANNEL_CLOSED) {
						val error = reader.channel.closeCause() ?: ChannelClosedException("Channel was closed")
						Diagnostics.traceMode
						throw error
					}
					collector.emit(value)
				}
			} catch (e: Throwable) {
				th = e
			}
			// With consume set, normal completion cancels with null. A failure cancels with the
			// same CancellationException, or with a new one that wraps the failure as its cause.
			if (consume) {
				if (th == null) {
					holder.cancel(null)
				} else {
					var cause: CancellationException? = null
					if (th is CancellationException)
						cause = th
					if (cause == null) {
						cause = CancellationException("Channel was consumed, consumer had failed").apply { initCause(th) }
					}
					holder.cancel(cause)
				}
			}
			if (th != null) throw th
		}

		@JvmStatic
		fun parseSettings(obj: JSONObject): MeterSettings {
			return run {
				// Blank currency text falls back to the default symbol; other text is stored
				// trimmed.
				val s2 = obj.optString("currency", "с.")
				val trimmed = s2.trim()
				val currency = if (trimmed.length == 0) "с." else trimmed
				// Money and distance values below zero become 0, so a perKm of -3 is read as 0.
				// Missing or NaN values take the defaults through optDoubleOrDefault.
				val baseFare = optDoubleOrDefault(obj, key = "baseFare", 10.0).let { if (it < 0.0) 0.0 else it }
				val includedKm = optDoubleOrDefault(obj, key = "includedKm", 2.0).let { if (it < 0.0) 0.0 else it }
				val perKm = optDoubleOrDefault(obj, key = "perKm", 4.0).let { if (it < 0.0) 0.0 else it }
				val expressPerKm = optDoubleOrDefault(obj, key = "expressPerKm", 6.0).let { if (it < 0.0) 0.0 else it }
				// The threshold is clamped to 1..30 km/h, so 50 becomes 30 and 0.5 becomes 1.
				val speedThresholdKmh = optDoubleOrDefault(obj, key = "speedThresholdKmh", 5.0).coerceIn(1.0, 30.0)
				// Rounding to a whole number happens before the zero floor, so 1.4 becomes 1.0 and
				// 1.5 becomes 2.0.
				val waitPerMinute = Math.round(optDoubleOrDefault(obj, key = "waitPerMinute", 1.0)).toDouble().let { if (it < 0.0) 0.0 else it }
				val freeWaitMinutes = optDoubleOrDefault(obj, key = "freeWaitMinutes", 3.0).let { if (it < 0.0) 0.0 else it }
				val extraFee = optDoubleOrDefault(obj, key = "extraFee", 5.0).let { if (it < 0.0) 0.0 else it }
				// roundingStep has a floor of 1, so 0.5 becomes 1.0.
				val roundingStep = optDoubleOrDefault(obj, key = "roundingStep", 1.0).let { if (it < 1.0) 1.0 else it }
				val nightEnabled = if (obj.has("nightEnabled")) obj.optBoolean("nightEnabled", false) else false
				// Night hours are clamped to 0..23 each on its own. Start is not required to come
				// before end, as the defaults 22 and 6 show.
				val nightStartHour = (if (obj.has("nightStartHour")) obj.optInt("nightStartHour", 22) else 22).coerceIn(0, 23)
				val nightEndHour = (if (obj.has("nightEndHour")) obj.optInt("nightEndHour", 6) else 6).coerceIn(0, 23)
				val nightPercent = optDoubleOrDefault(obj, key = "nightPercent", 20.0).coerceIn(0.0, 300.0)
				val maxAccuracyM = optDoubleOrDefault(obj, key = "maxAccuracyM", 20.0).coerceIn(5.0, 100.0)
				val fareFontSize = optDoubleOrDefault(obj, key = "fareFontSize", 96.0).coerceIn(40.0, 200.0)
				val keepScreenOn = if (obj.has("keepScreenOn")) obj.optBoolean("keepScreenOn", true) else true
				val overlayEnabled = if (obj.has("overlayEnabled")) obj.optBoolean("overlayEnabled", true) else true
				val overlayScale = optDoubleOrDefault(obj, key = "overlayScale", 1.0).coerceIn(0.5, 2.5)
				val overlayOpacity = optDoubleOrDefault(obj, key = "overlayOpacity", 0.95).coerceIn(0.3, 1.0)
				// A meterTheme outside 1..2 is clamped, and any lang other than "tj" becomes "ru".
				val meterTheme = (if (obj.has("meterTheme")) obj.optInt("meterTheme", 1) else 1).coerceIn(1, 2)
				val lang = if (obj.optString("lang", "ru") == "tj") "tj" else "ru"
				val soundEnabled = if (obj.has("soundEnabled")) obj.optBoolean("soundEnabled", true) else true
				// Arguments are positional, so their order must match the MeterSettings
				// constructor.
				MeterSettings(
					currency,
					baseFare,
					includedKm,
					perKm,
					expressPerKm,
					speedThresholdKmh,
					waitPerMinute,
					freeWaitMinutes,
					extraFee,
					roundingStep,
					nightEnabled,
					nightStartHour,
					nightEndHour,
					nightPercent,
					maxAccuracyM,
					fareFontSize,
					keepScreenOn,
					overlayEnabled,
					overlayScale,
					overlayOpacity,
					meterTheme,
					lang,
					soundEnabled
				)
			}
		}

		@JvmStatic
		fun optDoubleOrDefault(obj: JSONObject, key: String, defaultValue: Double): Double {
			// A missing key, a value that cannot be read as a number and one that parses to NaN
			// all yield defaultValue. This matters because coerceIn in parseSettings would pass
			// NaN through unchanged.
			if (!obj.has(key)) return defaultValue
			val opt = obj.optDouble(key, defaultValue)
			return if (opt.isNaN()) defaultValue else opt
		}

		@JvmStatic
		fun findActivity(context: Context?): Activity? {
			if (context == null) return null
			if (context is Activity) return context
			if (context !is ContextWrapper) return null
			return findActivity(context.baseContext)
		}

		/** Returns the cached intercepted form of the continuation, creating it on first use. */
		@JvmStatic
		fun intercepted(resumable: Resumable): Resumable {
			// Values that are not ResumableBase come back unchanged. The result is stored in
			// base.intercepted for reuse, and without an interceptor the base itself is what gets
			// cached.
			val base = resumable as? ResumableBase ?: return resumable
			val cached = base.intercepted
			if (cached != null) return cached
			val interceptor = base.context.get(KeyHolder.interceptorKey) as Interceptor?
			val result: Resumable = if (interceptor != null) InterceptedResumable(interceptor, base) else base
			base.intercepted = result
			return result
		}

		@JvmStatic
		fun isContentSizingEnabled(context: Context): Boolean {
			// The flag is read from the application's manifest meta-data. A missing flag, missing
			// meta-data or a failed lookup all give false, and only the failed lookup is logged.
			val applicationContext = context.applicationContext
			val packageManager = applicationContext.packageManager
			val applicationInfo =
				try {
					packageManager.getApplicationInfo(
						applicationContext.packageName,
						PackageManager.GET_META_DATA
					)
				} catch (e: PackageManager.NameNotFoundException) {
					android.util.Log.e("ContentSizingFlag", "Could not get metadata", e)
					null
				}
			return applicationInfo?.metaData
				?.getBoolean("io.flutter.embedding.android.EnableContentSizing", false)
				?: false
		}

		@JvmStatic
		fun loadSettings(context: Context): MeterSettings {
			// No stored string gives default MeterSettings. Unparseable JSON also falls back to
			// defaults rather than throwing, while bad single fields are repaired inside
			// parseSettings.
			val raw =
				context.getSharedPreferences("meter", Context.MODE_PRIVATE)
					.getString("settings", null) ?: return MeterSettings()
			return try {
				parseSettings(JSONObject(raw))
			} catch (e: Exception) {
				MeterSettings()
			}
		}

		/** Combines the scope's context with the given one and adds the default dispatcher when no interceptor is present. */
		@JvmStatic
		fun newScopeContext(scope: Scope, context: CoroutineContext): CoroutineContext {
			val scopeContext = scope.context()
			// When neither fold reports a match, the two contexts are joined with a plain plus.
			// Otherwise the scope context is folded through a new FoldOperation and the added
			// context through FOLD_OTHER, the latter only when it matched, before joining.
			val scopeMatches = scopeContext.fold(false, FoldOperation.ANY_MATCH) as Boolean
			val addedMatches = context.fold(false, FoldOperation.ANY_MATCH) as Boolean
			val combined: CoroutineContext
			if (!scopeMatches && !addedMatches) {
				combined = scopeContext.plus(context)
			} else {
				val operation = FoldOperation(2, 5)
				val empty = EmptyContext.instance
				combined = (scopeContext.fold(empty, operation) as CoroutineContext).plus(
					if (addedMatches) context.fold(empty, FoldOperation.FOLD_OTHER) as CoroutineContext else context
				)
			}
			val dispatcher = DefaultDispatchers.DEFAULT
			return if (combined !== dispatcher && combined.get(KeyHolder.interceptorKey) == null) combined.plus(dispatcher) else combined
		}

		@JvmStatic
		@Throws(IOException::class)
		fun readFully(stream: InputStream, size: Int): ByteArray {
			// A size of 0 returns an empty array without reading.
			val bytes = ByteArray(size)
			var offset = 0
			while (offset < size) {
				var read: Int
				// read may return fewer bytes than asked, so it loops until size bytes arrive. End of
				// stream before that throws.
				if (stream.read(bytes, offset, size - offset).also { read = it } < 0) {
					throw IllegalStateException("Not enough bytes to read: $size")
				}
				offset += read
			}
			return bytes
		}

		@JvmStatic
		@Throws(IOException::class)
		fun inflateExact(stream: FileInputStream, compressedSize: Int, size: Int): ByteArray {
			// The no-argument Inflater expects a zlib header, so raw deflate data fails with
			// DataFormatException, which is rethrown as IllegalStateException.
			val inflater = Inflater()
			var written = 0
			var consumed = 0
			return try {
				val output = ByteArray(size)
				val buffer = ByteArray(2048)
				// compressedSize bytes go in and exactly size bytes come out. Reading stops at the end
				// of the deflate stream or after compressedSize input bytes. Both conditions are
				// checked after the loop.
				while (!inflater.finished() && !inflater.needsDictionary() && consumed < compressedSize) {
					var read: Int
					if (stream.read(buffer).also { read = it } < 0) {
						throw IllegalStateException("Invalid zip data. Stream ended after \$totalBytesRead bytes. Expected $compressedSize bytes")
					}
					inflater.setInput(buffer, 0, read)
					try {
						val inflate = inflater.inflate(output, written, size - written)
						written += inflate
						consumed += read
					} catch (e: DataFormatException) {
						throw IllegalStateException(e.message)
					}
				}
				if (consumed != compressedSize)
					throw IllegalStateException("Didn't read enough bytes during decompression. expected=$compressedSize actual=$consumed")
				if (!inflater.finished())
					throw IllegalStateException("Inflater did not finish")
				output
			} finally {
				inflater.end()
			}
		}

		@JvmStatic
		@Throws(IOException::class)
		fun readLittleEndianLong(stream: InputStream, i: Int): Long {
			// Each byte is masked with 0xFF so negative bytes do not sign-extend, then shifted
			// into place least significant first. Bytes 0x2C, 0x01 give 300, the reverse of
			// writeLittleEndian.
			val bs = readFully(stream, i)
			var j: Long = 0
			for (i1 in 0 until i) {
				j += ((bs[i1].toLong() and 0xFFL) shl (8 * i1))
			}
			return j
		}

		/**
		 * Reads the stored license code for this device and reports how many days remain.
		 * The clock counts as rolled back when the current time is over an hour before the last seen time.
		 */
		@JvmStatic
		fun checkLicense(context: Context): LicenseStatus {
			val deviceId = getDeviceId(context)
			val lastSeen = updateLastSeen(context)
			// lastSeen is already the later of now and the stored time, so this is true only when
			// the stored time is over an hour ahead of the clock. For example, stored 10:00 and
			// now 08:30 gives true.
			val clockRolledBack = System.currentTimeMillis() < lastSeen - 3600000L
			val prefs = context.getSharedPreferences("license", 0)
			var expiryDay: Int? = null
			val code = prefs.getString("code", null)
			if (code != null) {
				// A null result from parseLicenseCode is treated like a missing code: an invalid
				// status with zero days.
				expiryDay = Defaults.parseLicenseCode(deviceId, code)
			}
			if (expiryDay == null) {
				return LicenseStatus(false, false, deviceId, 0, 0, clockRolledBack, null)
			}
			val zone = TimeZone.getDefault()
			// Days count from lastSeen shifted by the default zone's offset, so turning the clock
			// back does not raise the count. With expiryDay 20000 and local day 19995, daysLeft is
			// 5, the status is valid and 6 days are reported. Past expiry the count floors at 0.
			val daysLeft = expiryDay - Math.floorDiv(lastSeen + zone.getOffset(lastSeen), 86400000L).toInt()
			return LicenseStatus(daysLeft >= 0, true, deviceId, expiryDay, Math.max(0, daysLeft + 1), clockRolledBack, null)
		}

		@JvmStatic
		fun throwOnFailure(value: Any?) {
			// Values that are not FailureWrapper, null included, pass without effect.
			if (value is FailureWrapper) {
				throw value.exception
			}
		}

		@JvmStatic
		fun collectionToArray(collection: Collection<*>): Array<Any?> {
			// size only sizes the first array. The loop follows the iterator, growing the array
			// when it yields more and trimming when it yields fewer, so the result length always
			// equals the elements actually read.
			val size = collection.size
			if (size != 0) {
				val iterator = collection.iterator()
				if (iterator.hasNext()) {
					var result = arrayOfNulls<Any?>(size)
					var i = 0
					while (true) {
						val next = i + 1
						result[i] = iterator.next()
						if (next >= result.size) {
							if (!iterator.hasNext()) {
								return result
							}
							// Grow by half again, capped near the maximum array size
							var newSize = (next * 3 + 1) ushr 1
							// ushr reads next*3+1 as unsigned, so next 10 grows to 15 and growth
							// stays correct past Int overflow. Only when the true value exceeds 32
							// bits does newSize fall to or below next, and then the cap is used.
							if (newSize <= next) {
								newSize = 2147483645
								if (next >= 2147483645) {
									throw OutOfMemoryError()
								}
							}
							result = Arrays.copyOf(result, newSize)
						} else if (!iterator.hasNext()) {
							return Arrays.copyOf(result, next)
						}
						i = next
					}
				}
			}
			return EMPTY_ARRAY
		}

		@JvmStatic
		fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
			// A large enough given array is filled in place, and the slot after the last element
			// is set to null as Collection.toArray(T[]) expects. An empty collection nulls only
			// slot 0. Otherwise a new array of the same component type is made through reflection.
			val size = collection.size
			var i = 0
			if (size == 0) {
				if (array.size > 0) {
					array[0] = null
					return array
				}
			} else {
				val iterator = collection.iterator()
				if (iterator.hasNext()) {
					@Suppress("UNCHECKED_CAST")
					var result: Array<Any?> =
						if (size <= array.size) array
						else ReflectArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
					while (true) {
						val next = i + 1
						result[i] = iterator.next()
						if (next >= result.size) {
							if (!iterator.hasNext()) {
								return result
							}
							// Grow by half again, capped near the maximum array size
							var newSize = (next * 3 + 1) ushr 1
							if (newSize <= next) {
								newSize = 2147483645
								if (next >= 2147483645) {
									throw OutOfMemoryError()
								}
							}
							result = Arrays.copyOf(result, newSize)
						} else if (!iterator.hasNext()) {
							// Only the caller's array gets the null after the last element; an
							// array created here is trimmed to the exact count instead.
							if (result === array) {
								array[next] = null
								return array
							}
							return Arrays.copyOf(result, next)
						}
						i = next
					}
				}
				if (array.size > 0) {
					array[0] = null
				}
			}
			return array
		}

		/** Stores the current time as last seen when it is newer and returns the later of both. */
		@JvmStatic
		fun updateLastSeen(context: Context): Long {
			val currentTimeMillis = System.currentTimeMillis()
			val lastSeen = context.getSharedPreferences("license", 0).getLong("lastSeen", 0L)
			// The stored value only moves forward, so a clock set back never lowers it. apply()
			// writes asynchronously, and the returned maximum does not wait for that write.
			if (currentTimeMillis > lastSeen) {
				context.getSharedPreferences("license", 0).edit().putLong("lastSeen", currentTimeMillis).apply()
			}
			return Math.max(currentTimeMillis, lastSeen)
		}
	}
	/**
	 * Instance members every concrete subclass must implement; none of the companion helpers call
	 * them.
	 */
	abstract fun tryConsume(exception: Node, jobNode: State): Boolean
	abstract fun setNext(node: Waiter, next: Waiter?)
	abstract fun casNext(node: Node, expected: Waiter?, update: Waiter?): Boolean
	abstract fun casValue(segment: Node, expected: Any?, update: Any?): Boolean
	abstract fun setWaiter(node: Waiter, thread: Thread?)
}
