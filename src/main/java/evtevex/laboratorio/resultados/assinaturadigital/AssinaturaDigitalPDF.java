/*
 * Signs a PDF in memory with the private key of a PKCS12 certificate and places a visible
 * signature box on the last page. assinarPDF loads the keystore, takes the first key entry, and
 * opens the PDF in append mode. It then fills reason, location, date, font, text and an optional
 * image, and has getRetangulo size and place the box. Every input comes from the
 * DadosAssinaturaDigitalDTO kept in dados; its DimensoesAssinaturaDigitalDTO may be null, and then
 * the defaults and the no-dimension branches apply.
 */
package evtevex.laboratorio.resultados.assinaturadigital;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;

import evtevex.laboratorio.configurador.pagina.DimensoesAssinaturaDigitalDTO;
import evtevex.util.Funcoes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Assina um PDF com o certificado digital (PKCS12) e deixa o carimbo da assinatura visível na
 * última página. Assinaturas já presentes (ex.: a da conferência) são mantidas, pois o PDF é
 * assinado em modo de acréscimo.<br>
 * Posição do carimbo, como no rodapé do laudo: alinhamento 0 = centro, 4 = direita, os demais à
 * esquerda; posição 1 = topo, 11 = altura absoluta dentro do rodapé, as demais = rodapé (o tipo 1,
 * externo, fica acima do rodapé).
 */
public class AssinaturaDigitalPDF {

    /**
     * Layout codes shared with the report footer. Any alignment other than centre or right means
     * left, and any vertical position other than top or absolute means footer.
     */
    private static final int ALINHAMENTO_CENTRO = 0;
    private static final int ALINHAMENTO_DIREITA = 4;
    private static final int POSICAO_TOPO = 1;
    private static final int POSICAO_ABSOLUTA = 11;
    private static final int TIPO_EXTERNO = 1;
    /**
     * Box size in PDF points, used when the configured value is zero or less.
     */
    private static final float LARGURA_PADRAO = 200f;
    private static final float ALTURA_PADRAO = 50f;

    private final DadosAssinaturaDigitalDTO dados;

    public AssinaturaDigitalPDF(DadosAssinaturaDigitalDTO dados) {
        this.dados = dados;
    }

    /**
     * @return o PDF assinado
     */
    public byte[] assinarPDF() throws Exception {
        // The same password opens both the keystore and the private key entry.
        char[] senha = dados.getSenhaCertificado().toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(dados.getCertificado()), senha);
        // Only the first alias holding a key is used; aliases that hold only certificates are
        // skipped.
        String alias = getAliasChavePrivada(ks);
        PrivateKey chave = (PrivateKey) ks.getKey(alias, senha);
        Certificate[] cadeia = ks.getCertificateChain(alias);

        PdfReader reader = new PdfReader(dados.getPdfOriginal());
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // The true flag appends the new signature as an incremental update, so the bytes covered
        // by earlier signatures stay unchanged. '\0' keeps the original PDF version.
        PdfStamper stamper = PdfStamper.createSignature(reader, saida, '\0', null, true);

        PdfSignatureAppearance aparencia = stamper.getSignatureAppearance();
        // The null third argument is the CRL list, so no revocation data is embedded.
        aparencia.setCrypto(chave, cadeia, null, PdfSignatureAppearance.WINCER_SIGNED);
        if (!Funcoes.textoVazio(dados.getRazao())) {
            aparencia.setReason(dados.getRazao());
        }
        if (!Funcoes.textoVazio(dados.getLocal())) {
            aparencia.setLocation(dados.getLocal());
        }
        Calendar dataAssinatura = Calendar.getInstance();
        // Without a configured date the current time is used. This same instant also appears in
        // the default visible text.
        dataAssinatura.setTime(dados.getData() != null ? dados.getData() : new Date());
        aparencia.setSignDate(dataAssinatura);

        DimensoesAssinaturaDigitalDTO dimensoes = dados.getDimensoesAssinaturaDigital();
        // Only the size is taken from the configured AWT font; the face is always Helvetica.
        if (dimensoes != null && dimensoes.getFonte() != null) {
            aparencia.setLayer2Font(new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, dimensoes.getFonte().getSize2D()));
        }
        // cadeia[0] is the signer's own certificate, whose subject supplies the name in the
        // default text.
        aparencia.setLayer2Text(getTexto((X509Certificate) cadeia[0], dataAssinatura.getTime()));

        // With an image the box shows the picture next to the description; otherwise it shows text
        // only.
        Image imagem = getImagem(dimensoes);
        if (imagem != null) {
            aparencia.setSignatureGraphic(imagem);
            aparencia.setRender(PdfSignatureAppearance.SignatureRenderGraphicAndDescription);
        } else {
            aparencia.setRender(PdfSignatureAppearance.SignatureRenderDescription);
        }

        // The box always goes on the last page. The field name counts the existing signatures, so
        // a PDF already signed once gets "Assinatura2" rather than a duplicate field name.
        int pagina = reader.getNumberOfPages();
        int assinaturas = reader.getAcroFields().getSignatureNames().size();
        aparencia.setVisibleSignature(getRetangulo(reader.getPageSize(pagina), dimensoes), pagina, "Assinatura" + (assinaturas + 1));

        // Closing the stamper computes the signature and writes the finished PDF into saida, so
        // saida may only be read after this.
        stamper.close();
        reader.close();
        return saida.toByteArray();
    }

    /**
     * Returns the first alias with a key entry, in keystore enumeration order.
     */
    private static String getAliasChavePrivada(KeyStore ks) throws Exception {
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (ks.isKeyEntry(alias)) {
                return alias;
            }
        }
        throw new Exception("O certificado digital não contém chave privada.");
    }

    /**
     * Texto personalizado do laudo ou, sem ele, o nome do titular e a data.
     */
    private String getTexto(X509Certificate certificado, Date data) {
        // A custom text replaces the whole default text, including the holder name and the date.
        if (!Funcoes.textoVazio(dados.getAssinaturaPersonalizada())) {
            return dados.getAssinaturaPersonalizada();
        }
        return (dados.isAssinaturaEletronica() ? "Assinado eletronicamente por: " : "Assinado digitalmente por: ")
                + getNomeTitular(certificado) + "\nData: " + Funcoes.formataData("dd/MM/yyyy HH:mm:ss", data);
    }

    /**
     * Returns the CN value of the subject, so a subject such as CN=Name,O=Org gives "Name".
     * Without a CN, or when the subject cannot be parsed, the full subject string is returned.
     */
    private static String getNomeTitular(X509Certificate certificado) {
        try {
            for (Rdn rdn : new LdapName(certificado.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (Exception e) {
            // nome fora do padrão: usa o texto completo
        }
        return certificado.getSubjectX500Principal().getName();
    }

    private Image getImagem(DimensoesAssinaturaDigitalDTO dimensoes) throws Exception {
        InputStream is = dados.getImagem();
        // No image is used when none is supplied or when the configuration turns its display off.
        // When dimensions are null, a supplied image is always used.
        if (is == null || (dimensoes != null && !dimensoes.isExibirImagemAssinatura())) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int lidos;
        // Buffers the whole stream in 4 KB reads; an empty stream yields no image.
        while ((lidos = is.read(buffer)) > 0) {
            bytes.write(buffer, 0, lidos);
        }
        if (bytes.size() == 0) {
            return null;
        }
        Image imagem = Image.getInstance(bytes.toByteArray());
        // The image is scaled to fit the configured box, keeping its proportions. Scaling is
        // skipped when stretching is enabled or either dimension is zero.
        if (dimensoes != null && dimensoes.getLarguraImagem() > 0 && dimensoes.getAlturaImagem() > 0 && !dimensoes.isEstenderImagem()) {
            imagem.scaleToFit(dimensoes.getLarguraImagem(), dimensoes.getAlturaImagem());
        }
        return imagem;
    }

    /**
     * Builds the box in PDF points with the origin at the bottom-left corner. The width comes from
     * dimensoes, while the height and the margins come from dados.
     */
    private Rectangle getRetangulo(Rectangle pagina, DimensoesAssinaturaDigitalDTO dimensoes) {
        float largura = dimensoes != null && dimensoes.getLarguraAssinatura() > 0 ? dimensoes.getLarguraAssinatura() : LARGURA_PADRAO;
        float altura = dados.getAlturaAssinatura() > 0 ? dados.getAlturaAssinatura() : ALTURA_PADRAO;
        float margem = dados.getMargemAssinatura();

        float x;
        if (dados.getPosicaoHorizontalAssinatura() == ALINHAMENTO_CENTRO) {
            // Example: a page 595 wide and a box 200 wide give x = 197.5.
            x = (pagina.getWidth() - largura) / 2f;
        } else if (dados.getPosicaoHorizontalAssinatura() == ALINHAMENTO_DIREITA) {
            // Example: page 595, right margin 30, box 200 and extra margin 10 give x = 355.
            x = pagina.getWidth() - dados.getMargemDireita() - largura - margem;
        } else {
            x = dados.getMargemEsquerda() + margem;
        }

        float y;
        // The absolute position applies only with a positive offset; otherwise the top and footer
        // rules decide. Example: bottom margin 20, footer 80, offset 10 and height 50 give y = 40.
        if (dados.getPosicaoVerticalAssinatura() == POSICAO_ABSOLUTA && dados.getPosicaoVerticalAbsolutaAssinatura() > 0) {
            // posição absoluta medida a partir do topo do rodapé
            y = dados.getMargemInferior() + dados.getAlturaRodape() - dados.getPosicaoVerticalAbsolutaAssinatura() - altura;
        } else if (dados.getPosicaoVerticalAssinatura() == POSICAO_TOPO) {
            // The top placement ignores the page margins and uses only the signature margin.
            y = pagina.getHeight() - altura - margem;
        } else {
            // Example: bottom margin 20 and signature margin 5 give y = 25, or y = 105 when the
            // external footer type lifts the box over an 80-point footer.
            y = dados.getMargemInferior() + margem
                    + (dados.getTipoAssinaturaRodape() == TIPO_EXTERNO ? dados.getAlturaRodape() : 0);
        }
        // Negative coordinates are clamped to the page edge while the box keeps its full size.
        x = Math.max(0f, x);
        y = Math.max(0f, y);
        return new Rectangle(x, y, x + largura, y + altura);
    }
}
