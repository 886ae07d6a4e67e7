/*
 * Builds one worklist line for the instrument from a barcode ID, a code and a patient name. The
 * quoted, comma-separated fields plus "0,0," get a mod-256 checksum and are then wrapped in the
 * start and end markers. incrementarBarcodeID changes the ID that the next getStringFrame call
 * uses.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3000;

import evtevex.laboratorio.interfaceamento.util.Checksum;

import java.math.BigInteger;

class FrameEnvio {

    String barcodeID;
    String codigo;
    String nomePaciente;
    String startMessage;
    String endMessage;

    public FrameEnvio(String barcodeID, String codigo, String nomePaciente, String startMessage, String endMessage) {
        this.barcodeID = barcodeID;
        this.codigo = codigo;
        this.nomePaciente = nomePaciente;
        this.startMessage = startMessage;
        this.endMessage = endMessage;
    }

    public String getStringFrame() {

        StringBuilder worklist = new StringBuilder("\"").append(this.barcodeID).append("\",\"");
        worklist.append(codigo.toString()).append("\",\"").append(nomePaciente).append("\",").append("0,0,");
        // The checksum covers only the body, because it is taken before the markers are added.
        String checksum = Checksum.getChecksumMod256(worklist.toString());
        worklist = new StringBuilder(startMessage).append(worklist).append(checksum).append(endMessage);
        return worklist.toString();
    }

    public void incrementarBarcodeID() {
        // Only all-digit IDs advance, keeping their width: "0934" becomes "0935". Other IDs stay
        // unchanged.
        if (barcodeID.matches("\\d+")) {
            BigInteger tmp = new BigInteger(barcodeID);
            // Zero padding keeps the width, but overflow grows it: "999" becomes "1000".
            barcodeID = String.format("%0" + barcodeID.length() + "d", tmp.add(BigInteger.ONE));
        }
    }
}
