/*
 * Encodes backpack contents as a four-byte marker integer followed by Paper's item byte format. On
 * decoding, the marker selects that format. Data without the marker is read with the older Bukkit
 * object stream layout: an int count followed by that many item objects. Both directions treat
 * null or empty input as zero items.
 */
package hu.evviro.vbackpacks.item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;

public class ItemSerializer {
    private static final int PAPER_ITEMS_MAGIC=0x56425032; // "VBP2" in ASCII

    public byte[] serialize(ItemStack[] contents){
        // Null contents are stored as an empty item list rather than failing.
        ItemStack[] safe=contents==null?new ItemStack[0]:contents;
        byte[] data=ItemStack.serializeItemsAsBytes(safe);
        // The buffer is sized for the four marker bytes plus the payload.
        try(var out=new ByteArrayOutputStream(data.length+4); var output=new DataOutputStream(out)){
            output.writeInt(PAPER_ITEMS_MAGIC);
            output.write(data);
            return out.toByteArray();
        } catch(IOException exception){
            throw new IllegalStateException("Failed to serialize backpack contents",exception);
        }
    }

    public ItemStack[] deserialize(byte[] data){
        // Items that never had contents stored decode to a zero-length array, not null.
        if(data==null||data.length==0)return new ItemStack[0];
        // The marker is stripped so only Paper's own bytes reach its decoder.
        if(isPaperItemsFormat(data))return ItemStack.deserializeItemsFromBytes(Arrays.copyOfRange(data,4,data.length));
        return deserializeLegacy(data);
    }

    private boolean isPaperItemsFormat(byte[] data){
        // Fewer than four bytes cannot hold the marker, so such data goes to the legacy path.
        if(data.length<4)return false;
        try(var input=new DataInputStream(new ByteArrayInputStream(data))){
            // `readInt` reads big-endian, matching `writeInt` in `serialize`.
            return input.readInt()==PAPER_ITEMS_MAGIC;
        } catch(IOException ignored){
            return false;
        }
    }

    private ItemStack[] deserializeLegacy(byte[] data){
        try(var in=new ByteArrayInputStream(data); var input=new BukkitObjectInputStream(in)){
            // The leading count sets the array size, and each entry is cast straight to an item.
            // Read errors surface as `IllegalStateException`, which `BackpackItemReader` catches.
            int size=input.readInt();
            ItemStack[] contents=new ItemStack[size];
            for(int i=0;i<size;i++)contents[i]=(ItemStack)input.readObject();
            return contents;
        } catch(IOException | ClassNotFoundException exception){
            throw new IllegalStateException("Failed to deserialize backpack contents",exception);
        }
    }
}
