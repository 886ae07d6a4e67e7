/*
 * Checks the XML signature embedded in a text. The text is decoded as ISO-8859-1 and parsed
 * namespace-aware, with external entities and DTD loading turned off. The first Signature element
 * in the XML signature namespace is then validated, with keys chosen by X509KeySelector. Text that
 * is empty or never contains the word Signature is not parsed and counts as valid.
 */
package evtevex.laboratorio.resultados;

import evtevex.util.Funcoes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ValidarXMLAssinado {

    private static String TAG_VALIDAR_XML = "Signature";
    private static String CODIFICACAO = "ISO-8859-1";

    public static boolean validaXML(String xmlCertificado, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) throws Exception {

        // The substring test is case-sensitive and matches anywhere in the text, so the namespace
        // lookup after parsing is what decides whether a signature is present.
        if (!Funcoes.textoVazio(xmlCertificado) && xmlCertificado.indexOf(TAG_VALIDAR_XML) != -1) {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Required for getElementsByTagNameNS to match elements by the signature namespace.
            dbf.setNamespaceAware(true);
            // impede a resolucao de entidades externas no XML recebido
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);

            // Encoding and decoding with the same charset keeps every char below 256 unchanged.
            InputStream is = new ByteArrayInputStream(xmlCertificado.getBytes(CODIFICACAO));
            Reader reader = new InputStreamReader(is, CODIFICACAO);
            InputSource io = new InputSource(reader);
            io.setEncoding(CODIFICACAO);

            Document doc = dbf.newDocumentBuilder().parse(io);

            NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, TAG_VALIDAR_XML);
            // Only the first match is validated; no match means the check fails.
            if (nl.getLength() == 0) {
                return false;
            }

            DOMValidateContext valContext = new DOMValidateContext(new X509KeySelector(), nl.item(0));

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            XMLSignature signature = fac.unmarshalXMLSignature(valContext);

            // Core validation covers the signature value and every reference digest; when it
            // fails, the method returns false whatever the later per-part checks find.
            boolean coreValidity = signature.validate(valContext);
            if (!coreValidity) {
                boolean valorValido = signature.getSignatureValue().validate(valContext);
                if (!valorValido) {
                    Iterator iterador = signature.getSignedInfo().getReferences().iterator();
                    int contador = 0;
                    while (iterador.hasNext()) {
                        ((Reference) iterador.next()).validate(valContext);
                        contador++;
                    }
                }
                return false;
            }

            return true;
        }
        return true;
    }

}
