/*
 * Collects text into a running string and reduces it to an MD5 digest written as hexadecimal.
 * Subclasses call limpaHash, then addHash for each piece, then calculaHash.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TissWS {
    private String hash = "";

    protected TissWS() {
        limpaHash();
    }

    protected String addHash(String hashAux) {
        // Each piece is passed through StringUtil.trataEntidadesXML before it is appended, and the
        // converted text is returned for the caller to use.
        hashAux = StringUtil.trataEntidadesXML(hashAux);
        hash += hashAux;
        return hashAux;
    }

    protected void limpaHash() {
        hash = "";
    }

    protected String calculaHash() throws NoSuchAlgorithmException {
        if (hash != null) {
            MessageDigest m = MessageDigest.getInstance("MD5");
            // The text is trimmed before hashing, and getBytes uses the platform default charset,
            // so the digest depends on both.
            byte[] calculo = m.digest(hash.trim().getBytes());

            StringBuilder buf = new StringBuilder();

            for (byte b : calculo) {
                // The mask turns each signed byte into 0 to 255; for example, -1 becomes 255,
                // shown as "ff". The hex text then goes to Funcoes.preencheZero with width 2.
                buf.append(Funcoes.preencheZero(Integer.toHexString(0xFF & b), 2));
            }

            return buf.toString();
        }


        return "";
    }
}
