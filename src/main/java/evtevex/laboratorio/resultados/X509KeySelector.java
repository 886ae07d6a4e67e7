/*
 * Supplies the XML signature validator with a public key taken from the signed document's own
 * KeyInfo. select walks the KeyInfo entries in order. It checks every X509Certificate inside each
 * X509Data entry and the key of each KeyValue entry, and returns the first key whose algorithm
 * family matches the signature method. algoritmoCompativel decides that match and resultado wraps
 * the chosen key. Without KeyInfo, or when no entry matches, validation fails with a
 * KeySelectorException.
 */
package evtevex.laboratorio.resultados;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Escolhe a chave pública para validar a assinatura a partir do KeyInfo do próprio XML: o
 * certificado X509 (assinatura envelopada) ou o KeyValue, desde que o algoritmo da chave combine
 * com o da assinatura.
 */
class X509KeySelector extends KeySelector {

    @Override
    public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
            throws KeySelectorException {
        // No key is configured outside the XML, so a document without KeyInfo cannot be checked at
        // all.
        if (keyInfo == null) {
            throw new KeySelectorException("O XML assinado não traz KeyInfo.");
        }
        // The cast assumes keys are only asked for signature methods; purpose and context are not
        // consulted.
        SignatureMethod sm = (SignatureMethod) method;
        for (Object info : keyInfo.getContent()) {
            XMLStructure estrutura = (XMLStructure) info;
            if (estrutura instanceof X509Data) {
                for (Object conteudo : ((X509Data) estrutura).getContent()) {
                    if (conteudo instanceof X509Certificate) {
                        PublicKey chave = ((X509Certificate) conteudo).getPublicKey();
                        // A certificate whose key family differs from the signature's, such as a
                        // DSA certificate under an RSA signature, is skipped and the search goes
                        // on to the next entry.
                        if (algoritmoCompativel(sm.getAlgorithm(), chave.getAlgorithm())) {
                            return resultado(chave);
                        }
                    }
                }
            } else if (estrutura instanceof KeyValue) {
                try {
                    PublicKey chave = ((KeyValue) estrutura).getPublicKey();
                    if (algoritmoCompativel(sm.getAlgorithm(), chave.getAlgorithm())) {
                        return resultado(chave);
                    }
                } catch (java.security.KeyException e) {
                    // A KeyValue that cannot be turned into a key stops the search at once,
                    // wrapped in the selector's own checked exception.
                    throw new KeySelectorException(e);
                }
            }
        }
        // Reached only after every entry was tried without a compatible key.
        throw new KeySelectorException("Nenhuma chave compatível encontrada no XML assinado.");
    }

    /**
     * Ex.: "http://www.w3.org/2000/09/xmldsig#rsa-sha1" combina com chave "RSA".
     */
    private static boolean algoritmoCompativel(String algoritmoAssinatura, String algoritmoChave) {
        // Both sides are lower-cased, so a key reporting "RSA" matches a method URI ending in
        // "rsa-sha256". EC keys need "ecdsa" in the URI, so an "ecdsa-sha256" method matches a key
        // reporting "EC".
        String assinatura = algoritmoAssinatura.toLowerCase();
        String chave = algoritmoChave.toLowerCase();
        return (chave.equals("rsa") && assinatura.contains("rsa"))
                || (chave.equals("dsa") && assinatura.contains("dsa"))
                || (chave.equals("ec") && assinatura.contains("ecdsa"));
    }

    private static KeySelectorResult resultado(final Key chave) {
        // The anonymous result hands back the same captured key on every call.
        return new KeySelectorResult() {
            @Override
            public Key getKey() {
                return chave;
            }
        };
    }
}
