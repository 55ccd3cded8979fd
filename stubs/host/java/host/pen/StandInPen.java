// Stand-in for the Bluetooth smart pen (ADP_611 over BLE GATT, ADP_612 over classic SPP), which these machines lack.
// It runs inside Robolectric beside the app and is reached only through Robolectric's Bluetooth shadows. It plays the
// pen's side of the packet protocol that lib.pen2 implements (frames FE type len payload checksum to the host, EF 01 len
// body checksum from it), and the few reports the Bluetooth stack makes about a pen in range:
// - it advertises every 100 ms while unlinked (to each registered LeScanCallback), answers classic discovery
//   (ACTION_FOUND), and accepts pairing;
// - ADP_611: it serves the pen GATT service (GattUuids), notifies its frames and hears every write of the host;
// - ADP_612: it holds the far end of the RFCOMM socket (Robolectric hands every client the same one);
// - on link-up it sends RTS, answers pen-info, battery, memory, sound, erase, op-mode and ACK traffic, draws strokes
//   (pen down, coordinates with a page address, pen up, ACK request) and takes a firmware upload block by block,
//   checking each packet, block and the whole image with the CRC-8 and CRC-16 of PGUtils, then restarts (BLE).
// It switches off when the host closes its SPP link, as the pen does.
package host.pen;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.rallavio.lib.ble.GattUuids;
import com.rallavio.lib.util.PGUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInPen {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // pen identity: firmware 0x0033, pen id (manufacturer 1, sequence 1), vendor and product id
    static final int FIRMWARE = 0x0033;
    static final long PEN_ID = 0x0000000100000001L;
    static final int VENDOR_ID = 0x1234;
    static final int PRODUCT_ID = 0x5678;

    public final BluetoothDevice device;
    public int battery = 80;
    public int memory = 35;
    public int allSound = 1;
    public int sleepSound = 0;
    public int mode = 0;
    /** The firmware the pen runs, reported in its pen info. */
    public int firmware = FIRMWARE;
    /** The next firmware blocks to answer with a flash write error. */
    public volatile int storesToFail = 0;
    /** ACK (1) and NAK (2) replies of the host: {kind, start seq, end seq}. */
    public final List<int[]> acks = new ArrayList<>();
    /** The firmware image taken so far. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final Context context;
    private final boolean le;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile boolean on = true;
    private byte seq = 0;

    // classic link
    private BluetoothSocket socket;
    private InputStream fromHost;
    private OutputStream toHost;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    // BLE link
    private BluetoothGatt gatt;
    private BluetoothGattCallback hostCallback;
    private BluetoothGattCharacteristic notifyChar;
    private boolean gattLinked = false;

    // radio
    private long advertised = 0;
    private boolean discoveryAnswered = false;

    // firmware upload
    private int otaLength;
    private int otaCrc;
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private boolean blockBad = false;

    /** le: an ADP_611 pen on BLE, else an ADP_612 pen on SPP. */
    public StandInPen(Context context, String address, String name, boolean le) {
        this.context = context;
        this.le = le;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // the pen accepts pairing: createBond bonds it
        shadowOf(device).setCreatedBond(true);
        if (le) {
            shadowOf(device).setGattConnectionInterceptor(this::onGattConnection);
        }
        thread = new Thread(this::run, "StandInPen");
        thread.start();
    }

    public void off() {
        on = false;
        try {
            thread.join(3000);
        } catch (InterruptedException e) {
        }
    }

    /** Draws one stroke: pen down, the points {x, y} on page, pen up, then asks the host to ACK the run. */
    public void stroke(long page, int pressure, int[]... points) {
        tasks.add(() -> {
            byte first = seq;
            send(0x11, 5, seq++);
            for (int[] p : points) {
                send(0x12, (int) page, (int) (page >> 8), (int) (page >> 16), (int) (page >> 24), (int) (page >> 32),
                        (int) (page >> 40), (int) (page >> 48), (int) (page >> 56), p[0], p[0] >> 8, p[1], p[1] >> 8,
                        pressure, seq++);
            }
            send(0x11, 6, seq++);
            send(0x10, 1, first, seq - 1);
        });
    }

    private void run() {
        while (on) {
            try {
                Runnable task = tasks.poll(2, TimeUnit.MILLISECONDS);
                if (task != null) {
                    task.run();
                }
                answerScans();
                if (!le) {
                    serveSocket();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void answerScans() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (le) {
            // a scanner hears the advertisement again and again, as a scan started late or restarted does
            if (!gattLinked && System.currentTimeMillis() - advertised >= 100) {
                advertised = System.currentTimeMillis();
                for (Object callback : shadowOf(adapter).getLeScanCallbacks().toArray()) {
                    ((BluetoothAdapter.LeScanCallback) callback).onLeScan(device, -50, new byte[0]);
                }
            }
        } else if (adapter.isDiscovering()) {
            if (!discoveryAnswered) {
                discoveryAnswered = true;
                context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_NAME, device.getName()));
            }
        } else {
            discoveryAnswered = false;
        }
    }

    private void serveSocket() throws Exception {
        if (socket == null) {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        }
        if (toHost == null) {
            if (socket.isConnected()) {
                fromHost = shadowOf(socket).getOutputStreamSink();
                toHost = shadowOf(socket).getInputStreamFeeder();
                linkUp();
            }
            return;
        }
        if (!socket.isConnected()) {
            // the host closed the link: the pen switches off, which ends its side of the pipes
            on = false;
            return;
        }
        int n = fromHost.available();
        if (n > 0) {
            byte[] buf = new byte[n];
            n = fromHost.read(buf, 0, n);
            received.write(buf, 0, n);
            byte[] data = received.toByteArray();
            int i = 0;
            while (i + 3 <= data.length) {
                int len = data[i + 2] & 0xFF;
                if (data[i] != (byte) 0xEF || i + len + 4 > data.length) {
                    break;
                }
                hear(copy(data, i + 3, len));
                i += len + 4;
            }
            received.reset();
            received.write(data, i, data.length - i);
        }
    }

    private void onGattConnection(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(GattUuids.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(GattUuids.NOTIFY_CHAR_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(GattUuids.WRITE_CHAR_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(newGatt).addDiscoverableService(service);
        hostCallback = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Radio());
        gatt = newGatt;
        notifyChar = notify;
        tasks.add(() -> {
            // the link comes up a moment after the host asked for it
            sleep(50);
            gattLinked = true;
            shadowOf(gatt).notifyConnection(device.getAddress());
            linkUp();
        });
    }

    /** What the air between host and pen carries back to the host's GATT callback. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // the stack reports a dropped link once, however often the host asks to disconnect
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!gattLinked) {
                    return;
                }
                gattLinked = false;
            }
            hostCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            hostCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            hostCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            hostCallback.onCharacteristicWrite(g, characteristic, status);
            tasks.add(() -> hear(copy(frame, 3, frame[2] & 0xFF)));
        }
    }

    private void linkUp() {
        // RTS: operation mode and the first sequence number
        send(0x10, 0, mode, seq);
    }

    /** One host frame body: 10 n param values..., a raw BLE command, or a firmware upload packet. */
    private void hear(byte[] body) {
        switch (body[0] & 0xFF) {
            case 0x10:
                hearParam(body);
                break;
            case 0x30: {
                boolean ok = PGUtils.crc8(copy(body, 4, 6), 6, (byte) 0) == body[3];
                otaLength = (body[4] & 0xFF) | (body[5] & 0xFF) << 8 | (body[6] & 0xFF) << 16 | (body[7] & 0xFF) << 24;
                otaCrc = (body[8] & 0xFF) | (body[9] & 0xFF) << 8;
                image.reset();
                block.reset();
                send(0x31, ok ? 0 : 8);
                break;
            }
            case 0x32: {
                byte[] data = copy(body, 4, (body[1] & 0xFF) - 2);
                if (PGUtils.crc8(data, data.length, (byte) 0) != body[3]) {
                    blockBad = true;
                }
                block.write(data, 0, data.length);
                break;
            }
            case 0x34: {
                byte[] data = block.toByteArray();
                int result = (blockBad || PGUtils.crc8(data, data.length, (byte) 0) != body[3]) ? 7 : 0;
                if (result == 0 && storesToFail > 0) {
                    storesToFail--;
                    result = 4;
                }
                if (result == 0) {
                    image.write(data, 0, data.length);
                }
                block.reset();
                blockBad = false;
                send(0x35, result);
                break;
            }
            case 0x36: {
                byte[] data = image.toByteArray();
                boolean ok = data.length == otaLength && PGUtils.crc16Update(data, data.length, 0) == otaCrc;
                send(0x37, ok ? 0 : 6);
                if (ok && le) {
                    // a moment later the pen restarts to run what it took, which drops the link
                    tasks.add(() -> {
                        sleep(100);
                        mode = 0;
                        shadowOf(gatt).notifyDisconnection(device.getAddress());
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    private void hearParam(byte[] body) {
        switch (body[2]) {
            case 1: // ACK
            case 2: // NAK
                synchronized (acks) {
                    acks.add(new int[] { body[2], body[3], body[4] });
                }
                break;
            case 3: // battery
                send(0x10, 2, battery);
                break;
            case 4: // memory used
                send(0x10, 3, memory);
                break;
            case 5: // pen info
                send(0x14, firmware, firmware >> 8, (int) PEN_ID, (int) (PEN_ID >> 8), (int) (PEN_ID >> 16),
                        (int) (PEN_ID >> 24), (int) (PEN_ID >> 32), (int) (PEN_ID >> 40), (int) (PEN_ID >> 48),
                        (int) (PEN_ID >> 56), VENDOR_ID, VENDOR_ID >> 8, PRODUCT_ID, PRODUCT_ID >> 8);
                break;
            case 6: // operation mode
                mode = body[3];
                send(0x10, 6, mode, 0);
                break;
            case 7: // erase memory: stored strokes and their sequence numbers start again
                memory = 0;
                seq = 0;
                send(0x10, 7);
                break;
            case 13: // sound: kind 1 all sounds, 2 sleep sound, 0 only asks
                if (body[3] == 1) {
                    allSound = body[4];
                } else if (body[3] == 2) {
                    sleepSound = body[4];
                }
                send(0x10, 13, allSound, sleepSound);
                break;
            default:
                break;
        }
    }

    /** FE type len payload checksum, the checksum the low byte of type + len + payload. */
    private void send(int type, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        int sum = type + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 3] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        try {
            if (le) {
                if (gattLinked) {
                    notifyChar.setValue(frame);
                    hostCallback.onCharacteristicChanged(gatt, notifyChar);
                }
            } else if (toHost != null) {
                toHost.write(frame);
                toHost.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] copy(byte[] data, int from, int len) {
        byte[] part = new byte[len];
        System.arraycopy(data, from, part, 0, len);
        return part;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
