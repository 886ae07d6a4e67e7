// Stand-in do ScannerListener da biblioteca TWAIN/SANE da mmscomputing (não servida por registro).
package uk.co.mmscomputing.device.scanner;

public interface ScannerListener {

	void update(ScannerIOMetadata.Type type, ScannerIOMetadata metadata);
}
