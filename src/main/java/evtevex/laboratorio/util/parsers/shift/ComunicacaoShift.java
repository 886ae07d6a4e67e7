/*
 * HTTP helpers for the Shift web service: a connectivity check, a 200-status test, construction of
 * SOAP POST requests with a SOAPAction header, and download of a result document as Base64. The
 * instance url is used by conexaoValida and request, while baixarResultadoPDF takes its own URL.
 * The download builds its SSL socket factory through construirSSL.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;

public class ComunicacaoShift {
    //SOAPAction de envio dos pedidos
    public static final String IMPORTA_PEDIDOS = "http://www.shift.com.br/shift.bs.WSApoio.ImportaPedido";

    //Método de obter o resultado
    public static final String BUSCA_PEDIDOS = "http://www.shift.com.br/shift.bs.WSApoio.ExportaResultados";

    /**
     * With the no-argument constructor the url stays empty, so request would post to an empty
     * address.
     */
    String url = "";

    public ComunicacaoShift() {
    }

    public ComunicacaoShift(String url) {
        this.url = url;
    }

    /**
     * Any exception from the check counts as a failure. The warning dialog appears only when
     * isColetaWeb is false, so the web collection path fails silently.
     */
    public boolean conexaoValida(boolean isColetaWeb) {
        try {
            if (UtilExportadores.comunicacaoOk(url, isColetaWeb, Protocolo.Shift.getDescricao()).isImprimiu()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            if (!isColetaWeb) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar ao servidor. Verifique sua internet.", JOptionPane.WARNING_MESSAGE);
            }
            return false;
        }
    }

    public boolean statusOK(CloseableHttpResponse response) {
        // A null response, or any status other than 200 (201 or 204, for example), counts as not
        // OK.
        return null != response && response.getStatusLine().getStatusCode() == 200;
    }

    public SSLConnectionSocketFactory construirSSL() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // No key or trust material is loaded into the builder before it is built.
        SSLContextBuilder builder = new SSLContextBuilder();
        return new SSLConnectionSocketFactory(builder.build());
    }

    public HttpUriRequest request(String xml, String metodo) {
        return RequestBuilder.post(url.replace("?wsdl", ""))
                .addHeader("Content-Type", "text/xml")
                .addHeader("SOAPAction", metodo)
                .setCharset(StandardCharsets.UTF_8)
                .setEntity(new StringEntity(xml, "UTF-8")).build();
    }

    /**
     * Downloads the document at urlDownload and returns its bytes Base64-encoded; urlDownload must
     * not be null. An error status or an empty body gives the status line instead, which the caller
     * shows as the failure reason.
     */
    public String baixarResultadoPDF(String urlDownload) throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build()) {

        // Only one trailing '>' is removed, so ".../doc.pdf>" becomes ".../doc.pdf".
        if (urlDownload.endsWith(">")) { //remove o '>' que pode vir no final da URL
            int index = urlDownload.length();
            urlDownload = urlDownload.substring(0, index - 1);
        }
        HttpGet get = new HttpGet(new String(urlDownload.getBytes(), StandardCharsets.UTF_8));
        // try-with-resources closes the response and the client, including on the early return of
        // the status line.
        try (CloseableHttpResponse response = client.execute(get)) {
        HttpEntity entity = response.getEntity();
        if (!statusOK(response) || entity == null) {
            return String.valueOf(response.getStatusLine());
        }
        InputStream inputStream = entity.getContent();
        // The body is read in chunks of up to 8192 bytes until read returns -1, and all of it is
        // held in memory before encoding.
        byte[] documentoEmBytes = new byte[8192];

        int bytesRead;
        while ((bytesRead = inputStream.read(documentoEmBytes)) != -1) {
            baos.write(documentoEmBytes, 0, bytesRead);
        }
        Base64 base = new Base64();
        // The no-argument commons-codec Base64 encoder does not insert line breaks, so the result
        // is a single line.
        return base.encodeAsString(baos.toByteArray());
        }
        }
    }
}
