/*
 * Holds the signature-printing settings of a page and converts them to and from a tagged attribute
 * string through StringUtil. novaInstancia parses such a string in the private constructor: it
 * first applies the no-argument defaults, then overwrites the fields from the tags.
 * novaInstanciaLimpa keeps only the defaults. getAtributos writes the same tag names back, so a
 * parsed string can be saved again. The transient dimension object is left out of Java
 * serialization and is null after deserialization until setDimensoesAssinaturaDigital is called.
 */
package evtevex.laboratorio.configurador.pagina;

import evtevex.laboratorio.impressao.CampoAssinaturaLaudo;
import evtevex.util.StringUtil;

import java.awt.Font;
import java.io.Serializable;

public class ParametrosAssinatura implements Serializable
{
    /**
     * The values intended for tipo, with INTERNO as the default; setTipo and the parser still
     * accept any int.
     */
    public static final int INTERNO = 0, EXTERNO = 1;
    
    /**
     * The constructor and getAtributos share these keys, so renaming one would stop previously
     * written strings from loading that value.
     */
    private static final String TAG_IMPRIMIR_ASSINATURA_ELETRONICA = "imprime_assinatura_eletronica";
    private static final String TAG_MARGEM_ASSINATURA_DIGITAL = "margem_assinatura_eletronica";
    private static final String TAG_LARGURA_ASSINATURA_DIGITAL = "largura_assinatura_eletronica";
    private static final String TAG_ALTURA_IMAGEM_ASSINATURA_DIGITAL = "altura_imagem_assinatura_eletronica";
    private static final String TAG_LARGURA_IMAGEM_ASSINATURA_DIGITAL = "largura_imagem_assinatura_eletronica";
    private static final String TAG_ESTENDER_IMAGEM_ASSINATURA_DIGITAL = "estender_imagem_assinatura_eletronica";
    private static final String TAG_EXIBIR_IMAGEM_ASSINATURA_DIGITAL = "exibir_imagem_assinatura_eletronica";
	
    private boolean exibir = false;
        
    /**
     * Both fields keep USUARIO_CONFERENCIA when the parsed id matches no CampoAssinaturaLaudo
     * constant.
     */
    private CampoAssinaturaLaudo campoBanco = CampoAssinaturaLaudo.USUARIO_CONFERENCIA;
    private CampoAssinaturaLaudo assinaturaEletronica = CampoAssinaturaLaudo.USUARIO_CONFERENCIA;
    
    /**
     * These defaults apply only when no attribute string is parsed; a non-empty string overwrites
     * all six unconditionally with StringUtil.getInt results.
     */
    private int quantidade = 5;
    private int alinhamento = 4;
    private int altura = 75;
    private int posicao = 3;
    private int tipo = INTERNO;
    private int posicaoAbsoluto = 0;
    
    private boolean exibirReferencia = false;
    
    private boolean isImprimirAssinaturaEletronica = false;
    
    private float margemAssinaturaDigital = 0;
    
    /**
     * Because it is transient, Java serialization restores this field as null; every other field
     * of the class is serialized.
     */
    private transient DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital;
    
    /**
     * Gives the dimension object zero sizes, both flags false and a plain 10-point Arial font.
     */
    private ParametrosAssinatura()
    {
        dimensoesAssinaturaDigital = new DimensoesAssinaturaDigitalDTO.Builder().alturaImagem(0).estenderImagem(false)
        .exibirImagemAssinatura(false).fonte(new Font("Arial", Font.PLAIN, 
                10)).larguraAssinatura(0).larguraImagem(0).build();
    }
    
    /**
     * With null or empty input, every field keeps its declared default and
     * dimensoesAssinaturaDigital keeps the defaults from the no-argument constructor.
     */
    private ParametrosAssinatura(String atributos)
    {
        this();
        if(atributos != null && atributos.length() > 0)
        {
            this.exibir = StringUtil.getBoolean(atributos, "exibir");
            this.exibirReferencia = StringUtil.getBoolean(atributos, "exibirReferencia");

            // Linear search matching the campoBanco tag value to getIdParaXML, ignoring case; the
            // first match wins and the loop stops with break.
            for(CampoAssinaturaLaudo  campo : CampoAssinaturaLaudo.values())
            {
                if(campo.getIdParaXML().equalsIgnoreCase(StringUtil.getValor(atributos, "campoBanco")))
                {
                    this.campoBanco = campo;
                    break;
                }
            }

            // Same search for the assinatura tag; it is independent of the previous loop, so the
            // two fields can resolve to different constants.
            for(CampoAssinaturaLaudo  campo : CampoAssinaturaLaudo.values())
            {
                if(campo.getIdParaXML().equalsIgnoreCase(StringUtil.getValor(atributos, "assinatura")))
                {
                    this.assinaturaEletronica = campo;
                    break;
                }
            }

            // Unlike the enum lookups, these have no fallback, so the declared defaults survive
            // only an empty or null input.
            this.quantidade = StringUtil.getInt(atributos, "quantidade");
            this.alinhamento = StringUtil.getInt(atributos, "alinhamento");
            this.altura = StringUtil.getInt(atributos, "altura");
            this.posicao = StringUtil.getInt(atributos, "posicao");
            this.tipo = StringUtil.getInt(atributos, "tipo");
            this.posicaoAbsoluto = StringUtil.getInt(atributos, "absoluto");
            
            // Kept in a local because it feeds both the field and the image-visibility fallback
            // below.
            boolean imprimeAssinaturaEletronica = StringUtil.getBoolean(atributos, TAG_IMPRIMIR_ASSINATURA_ELETRONICA);
            
            this.isImprimirAssinaturaEletronica = imprimeAssinaturaEletronica;
            
            this.margemAssinaturaDigital = StringUtil.getFloat(atributos, TAG_MARGEM_ASSINATURA_DIGITAL);
            
            int larguraAssDigital = StringUtil.getInt(atributos, TAG_LARGURA_ASSINATURA_DIGITAL);
            int alturaImagemAssDigital = StringUtil.getInt(atributos, TAG_ALTURA_IMAGEM_ASSINATURA_DIGITAL);
            int larguraImagemAssDigital = StringUtil.getInt(atributos, TAG_LARGURA_IMAGEM_ASSINATURA_DIGITAL);            
            boolean estenderImagemAssDigital = StringUtil.getBoolean(atributos, TAG_ESTENDER_IMAGEM_ASSINATURA_DIGITAL);
            
            // contains is a plain substring search over the whole string. For example, with
            // imprime_assinatura_eletronica true and no exibir_imagem_assinatura_eletronica tag,
            // the image flag becomes true. An explicit tag always overrides the fallback.
            boolean exibirImagemAssinatura = atributos.contains(TAG_EXIBIR_IMAGEM_ASSINATURA_DIGITAL) ? 
                    StringUtil.getBoolean(atributos, TAG_EXIBIR_IMAGEM_ASSINATURA_DIGITAL) : imprimeAssinaturaEletronica;
            
            // getAtributos writes fonte only when printing is enabled, so a string saved with
            // printing off reaches this line without a fonte tag.
            Font fonte = StringUtil.getFonte(StringUtil.getValor(atributos, "fonte"));
            
            // Replaces the whole object built in this(), so its default values never survive a
            // non-empty input.
            dimensoesAssinaturaDigital = new DimensoesAssinaturaDigitalDTO.Builder().
                    alturaImagem(alturaImagemAssDigital).
                    estenderImagem(estenderImagemAssDigital).
                    exibirImagemAssinatura(exibirImagemAssinatura).
                    fonte(fonte).
                    larguraAssinatura(larguraAssDigital).
                    larguraImagem(larguraImagemAssDigital).
                    build();
        }
    }
    
    /**
     * Null or empty atr yields the same settings as novaInstanciaLimpa.
     */
    public static ParametrosAssinatura novaInstancia(String atr)
    {
        return new ParametrosAssinatura(atr);
    }
    public static ParametrosAssinatura novaInstanciaLimpa()
    {
        return new ParametrosAssinatura();
    }
    
    /**
     * Emits the tags in a fixed order and reads the dimension object directly, so it needs that
     * object to be non-null. A null campoBanco or assinaturaEletronica is written with an empty
     * value.
     */
    public String getAtributos()
    {
        StringBuilder bui = new StringBuilder(StringUtil.getTag("exibir", String.valueOf(this.exibir)));
        bui.append(StringUtil.getTag("exibirReferencia", String.valueOf(this.exibirReferencia)));
        bui.append(StringUtil.getTag("campoBanco", this.campoBanco == null ? "" : this.campoBanco.getIdParaXML()));
        bui.append(StringUtil.getTag("assinatura", this.assinaturaEletronica == null ? "" : this.assinaturaEletronica.getIdParaXML()));
        bui.append(StringUtil.getTag("quantidade", String.valueOf(this.quantidade)));
        bui.append(StringUtil.getTag("alinhamento", String.valueOf(this.alinhamento)));
        bui.append(StringUtil.getTag("altura", String.valueOf(this.altura)));
        bui.append(StringUtil.getTag("posicao", String.valueOf(this.posicao)));
        bui.append(StringUtil.getTag("tipo", String.valueOf(this.tipo)));
        bui.append(StringUtil.getTag("absoluto", String.valueOf(this.posicaoAbsoluto)));

        bui.append(StringUtil.getTag(TAG_IMPRIMIR_ASSINATURA_ELETRONICA, String.valueOf(this.isImprimirAssinaturaEletronica)));
        bui.append(StringUtil.getTag(TAG_MARGEM_ASSINATURA_DIGITAL, String.valueOf(this.margemAssinaturaDigital)));
        bui.append(StringUtil.getTag(TAG_LARGURA_ASSINATURA_DIGITAL, String.valueOf(this.dimensoesAssinaturaDigital.getLarguraAssinatura())));
        bui.append(StringUtil.getTag(TAG_ALTURA_IMAGEM_ASSINATURA_DIGITAL, String.valueOf(this.dimensoesAssinaturaDigital.getAlturaImagem())));
        bui.append(StringUtil.getTag(TAG_LARGURA_IMAGEM_ASSINATURA_DIGITAL, String.valueOf(this.dimensoesAssinaturaDigital.getLarguraImagem())));
        bui.append(StringUtil.getTag(TAG_ESTENDER_IMAGEM_ASSINATURA_DIGITAL, String.valueOf(this.dimensoesAssinaturaDigital.isEstenderImagem())));        
        bui.append(StringUtil.getTag(TAG_EXIBIR_IMAGEM_ASSINATURA_DIGITAL, String.valueOf(this.dimensoesAssinaturaDigital.isExibirImagemAssinatura())));
        
        // Only when printing is on is the font written. Otherwise parsing falls back to whatever
        // StringUtil.getFonte returns for the missing value.
        if(this.isImprimirAssinaturaEletronica)
        {            
            bui.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(this.dimensoesAssinaturaDigital.getFonte())));
        }

        return bui.toString();
    }

    public void setMargemAssinaturaDigital(float margemAssinaturaDigital) 
    {
        this.margemAssinaturaDigital = margemAssinaturaDigital;
    }

    public float getMargemAssinaturaDigital() 
    {
        return margemAssinaturaDigital;
    }
    
    /**
     * Besides its own tag, this flag decides whether getAtributos writes the font. It also acts as
     * the default image visibility, but only when a string is parsed.
     */
    public void setImprimirAssinaturaEletronica(boolean imprimirAssinaturaEletronica) 
    {
        this.isImprimirAssinaturaEletronica = imprimirAssinaturaEletronica;
    }

    public boolean isImprimirAssinaturaEletronica() 
    {
        return isImprimirAssinaturaEletronica;
    }
    
    public boolean exibir()
    {
            return exibir;
    }
    public void setExibir(boolean exibir)
    {
            this.exibir = exibir;
    }

    public boolean exibirReferencia()
    {
            return exibirReferencia;
    }
    public void setExibirReferencia(boolean b)
    {
            exibirReferencia = b;
    }


    public CampoAssinaturaLaudo getCampoBanco()
    {
            return campoBanco;
    }
    /**
     * Accepts null; getAtributos then writes an empty campoBanco value, and parsing that value
     * back leaves the default in place if no id matches it.
     */
    public void setCampoBanco(CampoAssinaturaLaudo campo)
    {
            this.campoBanco = campo;
    }

    public int getQuantidade()
    {
            return quantidade;
    }
    public void setQuantidade(int quantidade)
    {
            this.quantidade = quantidade;
    }

    public int getAlinhamento()
    {
            return alinhamento;
    }
    public void setAlinhamento(int alinhamento)
    {
            this.alinhamento = alinhamento;
    }

    public int getAltura()
    {
            return altura;
    }
    public void setAltura(int altura)
    {
            this.altura = altura;
    }

    public int getPosicao()
    {
            return posicao;
    }
    public void setPosicao(int posicao)
    {
            this.posicao = posicao;
    }

    public int getTipo()
    {
            return tipo;
    }
    /**
     * No range check is made here; tipo is not limited to INTERNO or EXTERNO.
     */
    public void setTipo(int tipo)
    {
            this.tipo = tipo;
    }

    public int getPosicaoAbsoluto()
    {
            return posicaoAbsoluto;
    }
    public void setPosicaoAbsoluto(int absoluto)
    {
            posicaoAbsoluto = absoluto;
    }
    
    public void setAssinaturaEletronica(CampoAssinaturaLaudo assinatura)
    {
        this.assinaturaEletronica = assinatura;
    }

    public CampoAssinaturaLaudo getAssinaturaEletronica()
    {
        return assinaturaEletronica;
    }
    
    /**
     * Returns the live reference, not a copy. getAtributos serializes whatever this object holds
     * at call time.
     */
    public DimensoesAssinaturaDigitalDTO getDimensoesAssinaturaDigital() {
        return dimensoesAssinaturaDigital;
    }
    
    /**
     * Replaces the dimensions wholesale. A null argument makes the next getAtributos call fail
     * when it reads the dimensions.
     */
    public void setDimensoesAssinaturaDigital(DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital) 
    {
        this.dimensoesAssinaturaDigital = dimensoesAssinaturaDigital;
    }
}
