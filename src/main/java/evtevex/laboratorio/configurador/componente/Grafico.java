/*
 * A configurable chart component that keeps its look and data bindings in fields, offers an editor
 * a property list that changes with its state, saves and restores its settings as tagged text,
 * builds a separate component for data entry or printing, and paints a preview with Java 2D. The
 * chart type (one of four codes) decides which properties are offered, which input component is
 * built and which parts paint() draws, and changing the type clears the bindings tied to it. All
 * drawing shares one value-to-pixel rule: y = value × (height − distanciaX − 10) / maximum,
 * measured up from the horizontal axis. Series points are spaced evenly from distanciaY +
 * distanciaRotulo towards the right margin. Values, fixed lines and reference lines are drawn only
 * while valorMaximoY holds text in the accepted number pattern.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.AtributosHachuradoQuadrante;
import evtevex.laboratorio.configurador.AtributosPosicaoQuadrante;
import evtevex.laboratorio.configurador.Constantes;
import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorCampoValor;
import evtevex.laboratorio.configurador.propriedade.EditorCamposGrafico;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorCondicao;
import evtevex.laboratorio.configurador.propriedade.EditorDecimais;
import evtevex.laboratorio.configurador.propriedade.EditorExpressao;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorHachuradoQuadrante;
import evtevex.laboratorio.configurador.propriedade.EditorInt;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorLinhasFixas;
import evtevex.laboratorio.configurador.propriedade.EditorMascaraNumero;
import evtevex.laboratorio.configurador.propriedade.EditorNumeroFormatado;
import evtevex.laboratorio.configurador.propriedade.EditorOrientacaoTexto;
import evtevex.laboratorio.configurador.propriedade.EditorOrigemGrafico;
import evtevex.laboratorio.configurador.propriedade.EditorPosicaoQuadrante;
import evtevex.laboratorio.configurador.propriedade.EditorQtdeResultados;
import evtevex.laboratorio.configurador.propriedade.EditorRotulo;
import evtevex.laboratorio.configurador.propriedade.EditorRotulosGrafico;
import evtevex.laboratorio.configurador.propriedade.EditorRotulosGraficoReferencia;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.EditorTipoGrafico;
import evtevex.laboratorio.configurador.propriedade.EditorTipoLinha;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.GraficoConfiguravelDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoQuadranteDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoReferenciaDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoResultadoAnteriorDigitacao;
import evtevex.laboratorio.impressao.componente.GraficoImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chart element of a page layout; besides the usual component contract it also answers the
 * ComponenteEditor calls, several of them with fixed answers.
 */
public class Grafico extends AbstractComponente implements ComponenteEditor {

    /**
     * Chart type codes stored in tipoGrafico; each one picks its own property set, input component
     * and drawing branch.
     */
    public static final int GRAFICO_RESULTADO_ANTERIOR = 0;
    public static final int GRAFICO_CONFIGURAVEL = 1;
    public static final int GRAFICO_REFERENCIA = 2;
    public static final int GRAFICO_QUADRANTE = 3;
    /**
     * Codes for tipoRotulo, which the private desenharRotulos turns into date and/or time
     * placeholder labels in the order the name gives.
     */
    public static final int ROTULO_DATA = 0;
    public static final int ROTULO_HORA = 1;
    public static final int ROTULO_DATA_HORA = 2;
    public static final int ROTULO_HORA_DATA = 3;
    /**
     * Text orientation codes; desenharTexto rotates VERTICAL text by −90° and DIAGONAL text by
     * −45°.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int DIAGONAL = 2;
    /**
     * distanciaX is the gap between the horizontal axis and the bottom edge, distanciaY is the x
     * position of the vertical axis, distanciaRotulo is the extra inset of the first and last
     * series point, and distanciaEntreLinhas is the spacing between a point and its text and
     * between label rows.
     */
    private int tipoGrafico, qtdeResultados, tipoRotulo, distanciaX, distanciaY, distanciaRotulo, distanciaEntreLinhas;
    private String campoOrigem;
    private Color corLinha;
    private Color corFonteRotulos;
    private Color corLinhaReferencia;
    private Color corEixos;
    private Font fonteRotulos;
    private Font fonteValoresReferencia;
    /**
     * orientacaoValores may take any of the three codes, while orientacaoValoresReferencia only
     * accepts HORIZONTAL or VERTICAL through its setter.
     */
    private int orientacaoValores, orientacaoValoresReferencia;
    private Stroke tipoLinha;
    /**
     * Y maximum kept as the typed text (for example "1.000,5"); every scaling divides by its
     * converted value, and drawing only happens while it matches the number pattern.
     */
    private String valorMaximoY;
    /**
     * X maximum for the quadrant type; when an invalid value is set it falls back to the current
     * valorMaximoY text.
     */
    private String valorMaximoX;
    private boolean exibirValores;
    /**
     * When true (offered only for the reference type), the typed maximum is dropped and
     * setValorMaximo accepts null.
     */
    private boolean valorMaximoResultado;
    private boolean exibirLinhasReferencia;
    private boolean exibirValoresReferencia;
    /**
     * Label entries; the configurable type keeps plain text, while the reference type keeps XML
     * fragments with titulo, inicial and final tags.
     */
    private ArrayList<String> rotulos;
    /**
     * Bound field names for the configurable and reference types; setCampos fills rotulos with
     * letters when no labels exist yet.
     */
    private ArrayList<String> campos;
    /**
     * Each entry is an XML fragment carrying cor, valor, tipoponto and tipolinha tags, read again
     * on every paint.
     */
    private ArrayList<String> linhasFixas;
    /**
     * Number mask for value texts; inverterMascara swaps its '.' and ',' before it is handed to
     * Funcoes.formataDecimal.
     */
    private String mascaraValor = "###,##";
    private int tamanhoPonto = 2;
    private Color corPonto = Color.BLUE;
    /**
     * Reference values taken from the origin component; elements 1 and 2 become reference lines
     * and element 3 becomes the Y maximum.
     */
    private ValoresReferencia referencia;
    /**
     * True when the origin names a Campo or an Expressao; the load methods rebuild referencia from
     * the saved text only when it is set.
     */
    private boolean origemTipoCampo;
    /**
     * Step between horizontal gridlines; 0 or a negative value turns the gridlines off.
     */
    private double intervaloLinhasEixoY = 0.0D;
    private String expressaoEixoX = "";
    /**
     * Expression results handed to the print component; they are saved and restored but never
     * drawn here.
     */
    private String retornoExpressaoEixoX = "";
    private String expressaoEixoY = "";
    private String retornoExpressaoEixoY = "";
    private boolean multiplosCampos = false;
    private String campoValor;
    /**
     * Steps between the quadrant axis labels; the setters turn 0 into 1.
     */
    private int intervaloEixoY = 10;
    private int intervaloEixoX = 10;
    private String expressaoAdicional = "";
    private String rotuloAdicional = "";
    /**
     * Values (as text) at which the quadrant type draws vertical (X) and horizontal (Y) lines.
     */
    private ArrayList<String> linhasEixoX;
    private ArrayList<String> linhasEixoY;
    /**
     * Text marks placed at quadrant coordinates, plus the rectangle filled behind them.
     */
    private ArrayList<AtributosPosicaoQuadrante> itensIdentificacaoQuadrante;
    private AtributosHachuradoQuadrante atributoHachuradoQuadrante;
    /**
     * Stored as given and passed through limpaCdata only on read.
     */
    private String tagSelecionada = "";
    private String condicao = "";

    /**
     * Defaults give a 300×85 preview with axes at x = 13 and y = 85 − 16 = 69 and five result
     * slots.
     */
    public Grafico() {
        setSize(300, 85);
        removerVazio = true;
        tipoGrafico = GRAFICO_RESULTADO_ANTERIOR;
        orientacaoValores = HORIZONTAL;
        orientacaoValoresReferencia = VERTICAL;
        qtdeResultados = 5;
        distanciaX = 16;
        distanciaY = 13;
        distanciaRotulo = 27;
        distanciaEntreLinhas = 3;
        corLinha = Color.blue;
        corLinhaReferencia = new Color(0, 180, 0);
        corEixos = Color.black;
        // The label colour takes a copy of whatever the inherited font colour is at construction
        // time; later changes to the font colour do not follow.
        corFonteRotulos = getCorDaFonte();
        // The value font is the component's own font, so the label and reference fonts start as
        // that same Font object.
        setFonteValores(new Font("Arial", Font.PLAIN, 9));
        fonteRotulos = getFonteValores();
        fonteValoresReferencia = getFonteValores();
        tipoLinha = Constantes.SOLIDO;
        valorMaximoY = "";
        exibirValores = true;
        exibirLinhasReferencia = true;
        campoOrigem = "";
        rotulos = new ArrayList<String>();
        linhasFixas = new ArrayList<String>();
        campos = new ArrayList<String>();
        // The point colour starts equal to the line colour, which overrides the field initializer.
        corPonto = corLinha;
        expressaoEixoX = "";
        expressaoEixoY = "";
        multiplosCampos = false;
        campoValor = "";
        linhasEixoY = new ArrayList<String>();
        linhasEixoX = new ArrayList<String>();
        itensIdentificacaoQuadrante = new ArrayList<AtributosPosicaoQuadrante>();
        atributoHachuradoQuadrante = new AtributosHachuradoQuadrante();
    }

    /**
     * Builds the editor property list from the base list and adds entries only outside
     * modoInterfaceamento(). The entries depend on the chart type, exibirValores,
     * exibirLinhasReferencia, exibirValoresReferencia, multiplosCampos and whether referencia is
     * set, so the list has to be rebuilt after any of these changes. It also changes state: every
     * type other than reference and quadrant has valorMaximoResultado forced to false, and an
     * active valorMaximoResultado clears the typed maximum.
     */
    @Override
    public List<Propriedade> getPropriedades() {

        List<Propriedade> list = super.getPropriedades();

        if (!modoInterfaceamento()) {
            list.add(new Propriedade("imprimir",
                    EditorBoolean.class));
            list.add(new Propriedade("condição",
                    EditorCondicao.class));
            list.add(new Propriedade("cor de fundo",
                    EditorColor.class));
            list.add(new Propriedade("fonte rótulos",
                    EditorFont.class));
            list.add(new Propriedade("cor da fonte rótulos",
                    EditorColor.class));
            list.add(new Propriedade("cor ponto", EditorColor.class));
            list.add(new Propriedade("tipo gráfico", EditorTipoGrafico.class));
            list.add(new Propriedade("cor da linha",
                    EditorColor.class));
            list.add(new Propriedade("exibir valores", EditorBoolean.class));
            list.add(new Propriedade("tipo da linha",
                    EditorTipoLinha.class));
            list.add(new Propriedade("cor dos eixos", EditorColor.class));
            // The quadrant type offers its own X and Y maxima further down and has no single
            // maximum and no mask.
            if (tipoGrafico != GRAFICO_QUADRANTE) {
                if (tipoGrafico == GRAFICO_REFERENCIA) {
                    list.add(new Propriedade("valor máximo resultado", EditorBoolean.class));
                } else {
                    // valorMaximoResultado may only stay set for the reference type; the setter
                    // runs on every listing.
                    setValorMaximoResultado(false);
                }
                if (!getValorMaximoResultado()) {
                    list.add(new Propriedade("valor máximo",
                            EditorNumeroFormatado.class));
                } else {
                    // setValorMaximo accepts null only while valorMaximoResultado is true, which
                    // holds in this branch, so the typed maximum is cleared.
                    setValorMaximo(null);
                }
                list.add(new Propriedade("máscara valor",
                        EditorMascaraNumero.class));
            }
            list.add(new Propriedade("distância x",
                    EditorInt.class));
            list.add(new Propriedade("distância y",
                    EditorInt.class));
            list.add(new Propriedade("distância rótulo eixo y",
                    EditorInt.class));
            list.add(new Propriedade("distância entre linhas",
                    EditorInt.class));
            list.add(new Propriedade("ligações", EditorLigacoes.class));
            list.add(new Propriedade("remover vazio",
                    EditorBoolean.class));
            list.add(new Propriedade("tamanho ponto", EditorInt.class));
            // Value font, colour and orientation are only editable while values are shown.
            if (getExibirValores()) {
                list.add(new Propriedade("orientação valores", EditorOrientacaoTexto.class));
                list.add(new Propriedade("fonte valores",
                        EditorFont.class));
                list.add(new Propriedade("cor da fonte valores", EditorColor.class));
            }
            if (tipoGrafico == GRAFICO_RESULTADO_ANTERIOR) {
                list.add(new Propriedade("quantidade resultados", EditorQtdeResultados.class));
                list.add(new Propriedade("origem",
                        EditorOrigemGrafico.class));
                list.add(new Propriedade("tipo rótulo", EditorRotulo.class));
                list.add(new Propriedade("expressao adicional",
                        EditorExpressao.class));
                list.add(new Propriedade("rotulo adicional", EditorExpressao.class));
                list.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
                // Reference-line options appear only once setOrigem or a load has produced
                // reference values, and each nested option only when the option above it is on.
                if (referencia != null) {
                    list.add(new Propriedade("cor linhas referência", EditorColor.class));
                    list.add(new Propriedade("exibir linhas referência", EditorBoolean.class));

                    if (exibirLinhasReferencia) {
                        list.add(new Propriedade("exibir valores referência", EditorBoolean.class));
                        list.add(new Propriedade("fonte valores referência", EditorFont.class));

                        if (getExibirValoresReferencia()) {
                            list.add(new Propriedade("orientação valores referência", EditorOrientacaoTexto.class));
                        }
                    }
                }
            } else if (tipoGrafico == GRAFICO_REFERENCIA) {
                list.add(new Propriedade("intervalo linhas",
                        EditorNumeroFormatado.class));
                list.add(new Propriedade("rótulos",
                        EditorRotulosGraficoReferencia.class));
                // With multiple fields the field list is offered and the single x-expression and
                // value field are hidden; without it the reverse.
                if (getMultiplosCampos()) {
                    list.add(new Propriedade("campos", EditorCamposGrafico.class));
                }
                list.add(new Propriedade("linhas fixas", EditorLinhasFixas.class));
                list.add(new Propriedade("múltiplos campos", EditorBoolean.class));
                if (!getMultiplosCampos()) {
                    list.add(new Propriedade("expressao eixo x", EditorExpressao.class));
                    list.add(new Propriedade("campo valor", EditorCampoValor.class));
                }
            } else if (tipoGrafico == GRAFICO_QUADRANTE) {
                list.add(new Propriedade("valor máximo x", EditorNumeroFormatado.class));
                list.add(new Propriedade("valor máximo y", EditorNumeroFormatado.class));
                list.add(new Propriedade("expressao eixo x", EditorExpressao.class));
                list.add(new Propriedade("expressao eixo y", EditorExpressao.class));
                list.add(new Propriedade("intervalo eixo x", EditorInt.class));
                list.add(new Propriedade("intervalo eixo y", EditorInt.class));
                list.add(new Propriedade("linhas eixo x", EditorDecimais.class));
                list.add(new Propriedade("linhas eixo y", EditorDecimais.class));
                list.add(new Propriedade("identificar quadrante", EditorPosicaoQuadrante.class));
                list.add(new Propriedade("hachurado", EditorHachuradoQuadrante.class));
            } else {
                list.add(new Propriedade("rótulos",
                        EditorRotulosGrafico.class));
                list.add(new Propriedade("campos", EditorCamposGrafico.class));
            }
        }
        return list;
    }

    /**
     * Writes every setting as one tag after the base attributes. Free text (condition, maximum,
     * expressions, mask, label XML) is wrapped in CDATA, lists become repeated child tags, colours
     * are written as getRGB() integers and the line style as its toString(). setAtributos and
     * copiarAtributosDe(String) read these tags back.
     */
    @Override
    public String getAtributos() {
        StringBuilder bui = new StringBuilder(super.getAtributos());
        bui.append(StringUtil.getTag("condicao", "<![CDATA[" + getCondicao() + "]]>"));
        bui.append(StringUtil.getTag("corDeFundo",
                String.valueOf(getCorDeFundo().getRGB())));
        bui.append(StringUtil.getTag("corDaFonte",
                String.valueOf(getCorDaFonte().getRGB())));
        bui.append(StringUtil.getTag("fonteRotulos",
                StringUtil.getFonteAtributos(getFonteRotulos())));
        bui.append(StringUtil.getTag("fonteValores",
                StringUtil.getFonteAtributos(getFonteValores())));
        bui.append(StringUtil.getTag("fonteValoresReferencia",
                StringUtil.getFonteAtributos(getFonteValoresReferencia())));
        bui.append(StringUtil.getTag("tipoGrafico",
                String.valueOf(getTipoGrafico())));
        bui.append(StringUtil.getTag("tipoRotulo",
                String.valueOf(getTipoRotulo())));
        bui.append(StringUtil.getTag("corDaLinha",
                String.valueOf(getCorDaLinha().getRGB())));
        bui.append(StringUtil.getTag("tipoDaLinha",
                getTipoDaLinha().toString()));
        bui.append(StringUtil.getTag("corDosEixos",
                String.valueOf(getCorDosEixos().getRGB())));
        // Writes the Y maximum under the name valorMaximo; the later valorMaximoY tag carries the
        // same text again.
        bui.append(StringUtil.getTag("valorMaximo", "<![CDATA[" + getValorMaximo() + "]]>"));
        bui.append(StringUtil.getTag("quantidadeResultados",
                String.valueOf(getQuantidadeResultados())));
        bui.append(StringUtil.getTag("expressaoAdicional", "<![CDATA[" + getExpressaoAdicional() + "]]>"));
        bui.append(StringUtil.getTag("rotuloAdicional", getRotuloAdicional()));
        bui.append(StringUtil.getTag("origem", getOrigem()));
        bui.append(StringUtil.getTag("origemTipoCampo",
                String.valueOf(origemTipoCampo)));
        bui.append(StringUtil.getTag("corLinhasReferencia",
                String.valueOf(getCorLinhasReferencia().getRGB())));
        bui.append(StringUtil.getTag("exibirLinhasReferencia",
                String.valueOf(getExibirLinhasReferencia())));
        bui.append(StringUtil.getTag("exibirValoresReferencia",
                String.valueOf(getExibirValoresReferencia())));
        // Labels may themselves be XML fragments, so the whole list goes inside CDATA and
        // copiarAtributosDe(String) strips it with limpaCdata before splitting.
        bui.append(StringUtil.getTag("rotulos", "<![CDATA[" + StringUtil.getTag("rotulo", rotulos) + "]]>"));
        bui.append(StringUtil.getTag("tagResultado", getTagResultado()));
        bui.append(StringUtil.getTag("campos", StringUtil.getTag("campo", campos)));
        bui.append(StringUtil.getTag("exibirValores", String.valueOf(getExibirValores())));
        bui.append(StringUtil.getTag("distanciaX",
                String.valueOf(getDistanciaX())));
        bui.append(StringUtil.getTag("distanciaY",
                String.valueOf(getDistanciaY())));
        bui.append(StringUtil.getTag("distanciaRotulo",
                String.valueOf(getDistanciaRotuloEixoY())));
        bui.append(StringUtil.getTag("distanciaEntreLinhas",
                String.valueOf(getDistanciaEntreLinhas())));
        bui.append(StringUtil.getTag("orientacaoValores",
                String.valueOf(getOrientacaoValores())));
        bui.append(StringUtil.getTag("orientacaoValoresReferencia",
                String.valueOf(getOrientacaoValoresReferencia())));
        bui.append(StringUtil.getTag("mascaraValor", "<![CDATA[" + String.valueOf(getMascaraValor()) + "]]>"));
        bui.append(StringUtil.getTag("corPonto", String.valueOf(getCorPonto().getRGB())));
        bui.append(StringUtil.getTag("tamanhoPonto", String.valueOf(getTamanhoPonto())));
        bui.append(StringUtil.getTag("intervaloLinhaEixoY", getIntervaloLinhas()));
        bui.append(StringUtil.getTag("multiplosCampos", String.valueOf(getMultiplosCampos())));
        bui.append(StringUtil.getTag("expressaoEixoX", "<![CDATA[" + getExpressaoEixoX() + "]]>"));
        bui.append(StringUtil.getTag("retornoExpressaoEixoX", "<![CDATA[" + getRetornoExpressaoEixoX() + "]]>"));
        bui.append(StringUtil.getTag("campoValor", "<![CDATA[" + getCampoValor() + "]]>"));
        bui.append(StringUtil.getTag("linhasFixas", StringUtil.getTag("linhaFixa", getLinhasFixas())));
        // A null X maximum is written as "0", which matches the number pattern when read back.
        bui.append(StringUtil.getTag("valorMaximoX", String.valueOf((getValorMaximoX() == null ? 0 : getValorMaximoX()))));
        bui.append(StringUtil.getTag("valorMaximoY", getValorMaximoY()));
        bui.append(StringUtil.getTag("expressaoEixoY", "<![CDATA[" + getExpressaoEixoY() + "]]>"));
        bui.append(StringUtil.getTag("retornoExpressaoEixoY", "<![CDATA[" + getRetornoExpressaoEixoY() + "]]>"));
        bui.append(StringUtil.getTag("intervaloEixoX", String.valueOf(getIntervaloEixoX())));
        bui.append(StringUtil.getTag("intervaloEixoY", String.valueOf(getIntervaloEixoY())));
        bui.append(StringUtil.getTag("linhasEixoY", StringUtil.getTag("linhaEixoY", getLinhasEixoY())));
        bui.append(StringUtil.getTag("linhasEixoX", StringUtil.getTag("linhaEixoX", getLinhasEixoX())));
        bui.append(StringUtil.getTag("valorMaximoResultado", String.valueOf(getValorMaximoResultado())));
        // Quadrant rectangle and marks follow; each mark writes its own XML, and the wrapper tag
        // is written even when the list is empty.
        bui.append(atributoHachuradoQuadrante.getXML());


        StringBuilder buf = new StringBuilder();
        for (AtributosPosicaoQuadrante at : itensIdentificacaoQuadrante) {
            buf.append(at.getXML());
        }
        bui.append(StringUtil.getTag("atributosPosicaoQuadrante", buf.toString()));

        // The nested reference values are written only when present; on load they are read only
        // when origemTipoCampo is true.
        if (referencia != null) {
            bui.append(StringUtil.getTag("valoresDeReferencia", referencia.getAtributos()));
        }
        return bui.toString();
    }

    /**
     * Restores the settings written by getAtributos; null input changes nothing. The order
     * matters: setTipoGrafico runs before the labels, fields, origin, expressions and value field
     * it would clear on a type change, and setOrigem runs before the stored origemTipoCampo flag
     * overrides what its page lookup derived. Empty corPonto and tamanhoPonto tags fall back to
     * the line colour and to 4.
     */
    @Override
    public void setAtributos(String atr) {

        if (atr != null) {
            // Paired with setAtualizar(true) at the end; each setter below calls atualizar() in
            // between.
            setAtualizar(false);

            setCondicao(StringUtil.getValor(atr, "condicao"));
            setCorDeFundo(StringUtil.getColor(atr, "corDeFundo"));
            setCorDaFonte(StringUtil.getColor(atr, "corDaFonte"));
            setFonteRotulos(StringUtil.getFonte(StringUtil.getValor(
                    atr, "fonteRotulos")));
            setFonteValores(StringUtil.getFonte(StringUtil.getValor(
                    atr, "fonteValores")));
            setFonteValoresReferencia(StringUtil.getFonte(StringUtil.getValor(
                    atr, "fonteValoresReferencia")));
            // Called before the bindings are read back, because a type change clears campos,
            // rotulos, origin, expressions, campoValor, multiplosCampos and referencia.
            setTipoGrafico(StringUtil.getInt(atr, "tipoGrafico"));
            setTipoRotulo(StringUtil.getInt(atr, "tipoRotulo"));
            setCorDaLinha(StringUtil.getColor(atr, "corDaLinha"));
            setTipoDaLinha(stringParaLinha(StringUtil.getValor(
                    atr, "tipoDaLinha")));
            setCorDosEixos(StringUtil.getColor(atr, "corDosEixos"));
            setValorMaximo(StringUtil.getValor(atr, "valorMaximo"));
            setQuantidadeResultados(StringUtil.getInt(atr,
                    "quantidadeResultados"));
            setExpressaoAdicional(StringUtil.getValor(atr, "expressaoAdicional"));
            setRotuloAdicional(StringUtil.getValor(atr, "rotuloAdicional"));
            // setOrigem looks up the named component on the page and may already set referencia
            // and the maximum; the next line then replaces the flag it derived with the saved one.
            setOrigem(StringUtil.getValor(atr, "origem"));
            origemTipoCampo = StringUtil.getBoolean(atr, "origemTipoCampo");
            setCorLinhasReferencia(StringUtil.getColor(atr, "corLinhasReferencia"));
            setExibirLinhasReferencia(StringUtil.getBoolean(atr, "exibirLinhasReferencia"));
            setExibirValoresReferencia(StringUtil.getBoolean(atr, "exibirValoresReferencia"));
            // The label tag body is still CDATA here, and it is passed to getListValores without
            // limpaCdata, unlike the copiarAtributosDe(String) path.
            setRotulos(StringUtil.getListValores(StringUtil.getValor(atr, "rotulos"), "rotulo"));
            setCampos(StringUtil.getListValores(StringUtil.getValor(atr, "campos"), "campo"));
            setExibirValores(StringUtil.getBoolean(atr, "exibirValores"));
            setTagResultado(StringUtil.getValor(atr,"tagResultado"));
            setDistanciaX(StringUtil.getInt(atr,
                    "distanciaX"));
            setDistanciaY(StringUtil.getInt(atr,
                    "distanciaY"));
            setDistanciaRotuloEixoY(StringUtil.getInt(atr,
                    "distanciaRotulo"));
            setDistanciaEntreLinhas(StringUtil.getInt(atr,
                    "distanciaEntreLinhas"));
            setOrientacaoValores(StringUtil.getInt(atr, "orientacaoValores"));
            setOrientacaoValoresReferencia(StringUtil.getInt(atr, "orientacaoValoresReferencia"));
            setMascaraValor(StringUtil.getValor(atr, "mascaraValor"));
            setIntervaloLinhas(StringUtil.getValor(atr, "intervaloLinhaEixoY"));
            setMultiplosCampos(StringUtil.getBoolean(atr, "multiplosCampos"));
            setExpressaoEixoX(StringUtil.getValor(atr, "expressaoEixoX"));
            retornoExpressaoEixoX = StringUtil.getValor(atr, "retornoExpressaoEixoX");
            setCampoValor(StringUtil.getValor(atr, "campoValor"));
            setLinhasFixas(StringUtil.getListValores(StringUtil.getValor(atr, "linhasFixas"), "linhaFixa"));
            // A blank corPonto tag reuses the line colour just read, so corDaLinha has to be
            // restored before this point.
            if (StringUtil.getValor(atr, "corPonto").trim().length() > 0) {
                setCorPonto(StringUtil.getColor(atr, "corPonto"));
            } else {
                setCorPonto(getCorDaLinha());
            }

            // A blank tamanhoPonto gives 4 pixels, not the constructor's 2.
            if (StringUtil.getValor(atr, "tamanhoPonto").trim().length() > 0) {
                setTamanhoPonto(StringUtil.getInt(atr, "tamanhoPonto"));
            } else {
                setTamanhoPonto(4);
            }
            // Reference values are rebuilt from the saved nested text only for a field-type origin
            // with a non-blank name; otherwise referencia keeps whatever setOrigem left in it.
            if (origemTipoCampo && (null != this.getOrigem() && !this.getOrigem().trim().isEmpty())) {
                referencia = ValoresReferencia.novaInstancia(1, "#");
                referencia.setAtributos(StringUtil.getValor(atr,
                        "valoresDeReferencia"));
            }

            // setValorMaximoX runs before setValorMaximoY, so an invalid X value copies the Y
            // maximum restored earlier under the valorMaximo tag.
            setValorMaximoX(StringUtil.getValor(atr, "valorMaximoX"));
            setValorMaximoY(StringUtil.getValor(atr, "valorMaximoY"));
            setExpressaoEixoY(StringUtil.getValor(atr, "expressaoEixoY"));
            retornoExpressaoEixoY = StringUtil.getValor(atr, "retornoExpressaoEixoY");
            setIntervaloEixoX(StringUtil.getInt(atr, "intervaloEixoX"));
            setIntervaloEixoY(StringUtil.getInt(atr, "intervaloEixoY"));
            setLinhasEixoX((ArrayList) StringUtil.getListValores(StringUtil.getValor(atr, "linhasEixoX"), "linhaEixoX"));
            setLinhasEixoY((ArrayList) StringUtil.getListValores(StringUtil.getValor(atr, "linhasEixoY"), "linhaEixoY"));
            setValorMaximoResultado(StringUtil.getBoolean(atr, "valorMaximoResultado"));

            // Only the previous-results type restores the resultadoAnterior flag.
            if(this.getTipoGrafico() == GRAFICO_RESULTADO_ANTERIOR){
                this.setResultadoAnterior(StringUtil.getBoolean(StringUtil.getValor(atr, "resultadoAnterior")));
                this.setTagResultado(StringUtil.getValor(atr, "tagResultado"));
            }

            // The marks are replaced, not merged, and any entry for which newFromXML returns null
            // is skipped.
            itensIdentificacaoQuadrante.clear();
            for (String xmlAtributo : StringUtil.getListValores(StringUtil.getValor(atr,
                    "atributosPosicaoQuadrante"), "atributoPosicaoQuadrante", true)) {

                AtributosPosicaoQuadrante at = AtributosPosicaoQuadrante.newFromXML(xmlAtributo);

                if (at != null) {
                    itensIdentificacaoQuadrante.add(at);
                }
            }

            // The rectangle is replaced only when its tag has non-blank content, and the content
            // is wrapped in a root element before parsing; otherwise the current rectangle stays.
            if (StringUtil.getValor(atr, "atritubosHachuradoQuadrante").trim().length() > 0) {
                atributoHachuradoQuadrante = AtributosHachuradoQuadrante.newFromXML("<atributosHachuradoQuadrante>"
                        + StringUtil.getValor(atr, "atritubosHachuradoQuadrante")
                        + "</atributosHachuradoQuadrante>");
            }

            // Base-class attributes are applied after this class's own, and updates are switched
            // back on only when everything is in place.
            super.setAtributos(atr);
            setAtualizar(true);
        }
    }

    /**
     * Copies every setting from another Grafico through its getters; any other component is
     * ignored. setTipoGrafico runs before the bindings it would clear. referencia is not copied
     * directly: setOrigem derives it again from this page's lookup.
     */
    @Override
    public void copiarAtributosDe(Componente comp) {

        if (comp instanceof Grafico) {
            setAtualizar(false);
            Grafico grafico = (Grafico) comp;
            setCondicao(grafico.getCondicao());
            setCorDeFundo(grafico.getCorDeFundo());
            setCorDaFonte(grafico.getCorDaFonte());
            setFonteRotulos(grafico.getFonteRotulos());
            setFonteValores(grafico.getFonteValores());
            setFonteValoresReferencia(grafico.getFonteValoresReferencia());
            setTipoGrafico(grafico.getTipoGrafico());
            setTipoRotulo(grafico.getTipoRotulo());
            setCorDaLinha(grafico.getCorDaLinha());
            setTipoDaLinha(grafico.getTipoDaLinha());
            setCorDosEixos(grafico.getCorDosEixos());
            setValorMaximo(grafico.getValorMaximo());
            setQuantidadeResultados(grafico.getQuantidadeResultados());
            setExpressaoAdicional(grafico.getExpressaoAdicional());
            setRotuloAdicional(grafico.getRotuloAdicional());
            // origemTipoCampo and referencia come from this call's page lookup, not from the
            // source chart.
            setOrigem(grafico.getOrigem());
            setCorLinhasReferencia(grafico.getCorLinhasReferencia());
            setExibirLinhasReferencia(grafico.getExibirLinhasReferencia());
            setExibirValoresReferencia(grafico.getExibirValoresReferencia());
            setRotulos(grafico.getRotulos());
            setCampos(grafico.getCampos());
            setExibirValores(grafico.getExibirValores());
            setDistanciaX(grafico.getDistanciaX());
            setDistanciaY(grafico.getDistanciaY());
            setDistanciaRotuloEixoY(grafico.getDistanciaRotuloEixoY());
            setDistanciaEntreLinhas(grafico.getDistanciaEntreLinhas());
            setOrientacaoValores(grafico.getOrientacaoValores());
            setOrientacaoValoresReferencia(grafico.getOrientacaoValoresReferencia());
            setMascaraValor(grafico.getMascaraValor());
            setTamanhoPonto(grafico.getTamanhoPonto());
            setCorPonto(grafico.getCorPonto());
            setIntervaloLinhas(grafico.getIntervaloLinhas());
            setMultiplosCampos(grafico.getMultiplosCampos());
            setLinhasFixas(grafico.getLinhasFixas());
            setExpressaoEixoX(grafico.getExpressaoEixoX());
            setCampoValor(grafico.getCampoValor());
            // A null X maximum becomes "0", which passes the number pattern.
            setValorMaximoX(String.valueOf((grafico.getValorMaximoX() == null ? 0 : grafico.getValorMaximoX())));
            setValorMaximoY(grafico.getValorMaximoY());
            setExpressaoEixoY(grafico.getExpressaoEixoY());
            setIntervaloEixoX(grafico.getIntervaloEixoX());
            setIntervaloEixoY(grafico.getIntervaloEixoY());
            // The axis line lists are copied element by element, but the marks list and the
            // rectangle below are shared objects: both charts end up holding the same
            // AtributosPosicaoQuadrante instances and the same AtributosHachuradoQuadrante.
            setLinhasEixoX(grafico.getLinhasEixoX());
            setLinhasEixoY(grafico.getLinhasEixoY());
            setIdentificarQuadrante(grafico.getIdentificarQuadrante());
            setHachurado(grafico.getHachurado());

            super.copiarAtributosDe(comp);
            setAtualizar(true);
        }

    }

    /**
     * Reads settings from tagged text for a copy-and-paste style transfer; null input is ignored.
     * Unlike setAtributos it takes the condition from an expressao tag, strips CDATA from the
     * label list, reads corPonto and tamanhoPonto without blank fallbacks, does not read
     * tagResultado, and rebuilds referencia whenever origemTipoCampo is true.
     */
    @Override
    public void copiarAtributosDe(String xml) {

        if (xml != null) {
            setAtualizar(false);
            setCondicao(StringUtil.getValor(xml, "expressao"));
            setCorDeFundo(StringUtil.getColor(xml, "corDeFundo"));
            setCorDaFonte(StringUtil.getColor(xml, "corDaFonte"));
            setFonteRotulos(StringUtil.getFonte(StringUtil.getValor(
                    xml, "fonteRotulos")));
            setFonteValores(StringUtil.getFonte(StringUtil.getValor(
                    xml, "fonteValores")));
            setFonteValoresReferencia(StringUtil.getFonte(StringUtil.getValor(
                    xml, "fonteValoresReferencia")));
            setTipoGrafico(StringUtil.getInt(xml, "tipoGrafico"));
            setTipoRotulo(StringUtil.getInt(xml, "tipoRotulo"));
            setCorDaLinha(StringUtil.getColor(xml, "corDaLinha"));
            setTipoDaLinha(stringParaLinha(StringUtil.getValor(
                    xml, "tipoDaLinha")));
            setCorDosEixos(StringUtil.getColor(xml, "corDosEixos"));
            setValorMaximo(StringUtil.getValor(xml, "valorMaximo"));
            setQuantidadeResultados(StringUtil.getInt(xml,
                    "quantidadeResultados"));
            setExpressaoAdicional(StringUtil.getValor(xml, "expressaoAdicional"));
            setRotuloAdicional(StringUtil.getValor(xml, "rotuloAdicional"));
            setOrigem(StringUtil.getValor(xml, "origem"));
            origemTipoCampo = StringUtil.getBoolean(xml, "origemTipoCampo");
            setCorLinhasReferencia(StringUtil.getColor(xml, "corLinhasReferencia"));
            setExibirLinhasReferencia(StringUtil.getBoolean(xml, "exibirLinhasReferencia"));
            setExibirValoresReferencia(StringUtil.getBoolean(xml, "exibirValoresReferencia"));
            // getAtributos writes the labels inside CDATA, so it is removed before the list is
            // split.
            setRotulos(StringUtil.getListValores(limpaCdata(StringUtil.getValor(xml, "rotulos")), "rotulo"));
            setCampos(StringUtil.getListValores(StringUtil.getValor(xml, "campos"), "campo"));
            setExibirValores(StringUtil.getBoolean(xml, "exibirValores"));
            setDistanciaX(StringUtil.getInt(xml,
                    "distanciaX"));
            setDistanciaY(StringUtil.getInt(xml,
                    "distanciaY"));
            setDistanciaRotuloEixoY(StringUtil.getInt(xml,
                    "distanciaRotulo"));
            setDistanciaEntreLinhas(StringUtil.getInt(xml,
                    "distanciaEntreLinhas"));
            setOrientacaoValores(StringUtil.getInt(xml, "orientacaoValores"));
            setOrientacaoValoresReferencia(StringUtil.getInt(xml, "orientacaoValoresReferencia"));
            setMascaraValor(StringUtil.getValor(xml, "mascaraValor"));
            setCorPonto(StringUtil.getColor(xml, "corPonto"));
            setTamanhoPonto(StringUtil.getInt(xml, "tamanhoPonto"));
            setIntervaloLinhas(StringUtil.getValor(xml, "intervaloLinhaEixoY"));
            setMultiplosCampos(StringUtil.getBoolean(xml, "multiplosCampos"));
            setExpressaoEixoX(StringUtil.getValor(xml, "expressaoEixoX"));
            setCampoValor(StringUtil.getValor(xml, "campoValor"));
            setLinhasFixas(StringUtil.getListValores(StringUtil.getValor(xml, "linhasFixas"), "linhaFixa"));
            setValorMaximoX(StringUtil.getValor(xml, "valorMaximoX"));
            setValorMaximoY(StringUtil.getValor(xml, "valorMaximoY"));
            setExpressaoEixoY(StringUtil.getValor(xml, "expressaoEixoY"));
            setIntervaloEixoX(StringUtil.getInt(xml, "intervaloEixoX"));
            setIntervaloEixoY(StringUtil.getInt(xml, "intervaloEixoY"));
            setLinhasEixoX((ArrayList) StringUtil.getListValores(StringUtil.getValor(xml, "linhasEixoX"), "linhaEixoX"));
            setLinhasEixoY((ArrayList) StringUtil.getListValores(StringUtil.getValor(xml, "linhasEixoY"), "linhaEixoY"));
            // Marks are parsed into a new list and handed to setIdentificarQuadrante, which copies
            // them into the field; entries newFromXML rejects are dropped.
            ArrayList<AtributosPosicaoQuadrante> tmp = new ArrayList<AtributosPosicaoQuadrante>();
            for (String xmlAtributo : StringUtil.getListValores(StringUtil.getValor(xml,
                    "atributosPosicaoQuadrante"), "atributoPosicaoQuadrante")) {
                AtributosPosicaoQuadrante at = AtributosPosicaoQuadrante.newFromXML(xmlAtributo);

                if (at != null) {
                    tmp.add(at);
                }
            }
            setIdentificarQuadrante(tmp);
            if (StringUtil.getValor(xml, "atritubosHachuradoQuadrante").trim().length() > 0) {
                atributoHachuradoQuadrante = AtributosHachuradoQuadrante.newFromXML("<atributosHachuradoQuadrante>"
                        + StringUtil.getValor(xml, "atritubosHachuradoQuadrante")
                        + "</atributosHachuradoQuadrante>");
            }

            // The reference values are parsed whenever the saved flag is set, even for a blank
            // origin name.
            if (origemTipoCampo) {
                referencia = ValoresReferencia.novaInstancia(1,
                        "#");
                referencia.setAtributos(StringUtil.getValor(xml, "valoresDeReferencia"));
            }
            super.copiarAtributosDe(xml);
            setAtualizar(true);
        }
    }

    public String getCondicao() {
        return condicao;
    }

    public void setCondicao(String condicao) {
        this.condicao = condicao;
    }

    @Override
    public String getNomeBase() {
        return "Grafico";
    }

    /**
     * Each distance setter stores the value and calls atualizar(); no range is enforced, so a
     * large distanciaX can move the horizontal axis off the component.
     */
    public void setDistanciaX(int distancia) {
        distanciaX = distancia;
        atualizar();
    }

    public int getDistanciaX() {
        return distanciaX;
    }

    public void setDistanciaY(int distancia) {
        distanciaY = distancia;
        atualizar();
    }

    public int getDistanciaY() {
        return distanciaY;
    }

    public void setDistanciaRotuloEixoY(int distancia) {
        distanciaRotulo = distancia;
        atualizar();
    }

    public int getDistanciaRotuloEixoY() {
        return distanciaRotulo;
    }

    public void setDistanciaEntreLinhas(int distancia) {
        distanciaEntreLinhas = distancia;
        atualizar();
    }

    public int getDistanciaEntreLinhas() {
        return distanciaEntreLinhas;
    }

    public void setCorDaLinha(Color cor) {
        corLinha = cor;
        atualizar();
    }

    public Color getCorDaLinha() {
        return corLinha;
    }

    public void setCorLinhasReferencia(Color cor) {
        corLinhaReferencia = cor;
        atualizar();
    }

    public Color getCorLinhasReferencia() {
        return corLinhaReferencia;
    }

    public void setHachurado(AtributosHachuradoQuadrante atr) {
        atributoHachuradoQuadrante = atr;
        atualizar();
    }

    public AtributosHachuradoQuadrante getHachurado() {
        return atributoHachuradoQuadrante;
    }

    /**
     * Value font and colour are the inherited component font and font colour, so changing them
     * also changes what getFonte() and getCorDaFonte() return.
     */
    public Font getFonteValores() {
        return getFonte();
    }

    public void setFonteValores(Font fonte) {
        setFonte(fonte);
        atualizar();
    }

    public Font getFonteRotulos() {
        return fonteRotulos;
    }

    public void setFonteRotulos(Font fonte) {
        fonteRotulos = fonte;
        atualizar();
    }

    public Font getFonteValoresReferencia() {
        return fonteValoresReferencia;
    }

    public void setFonteValoresReferencia(Font fonte) {
        fonteValoresReferencia = fonte;
        atualizar();
    }

    public int getOrientacaoValores() {
        return orientacaoValores;
    }

    public void setOrientacaoValores(int orientacao) {
        orientacaoValores = orientacao;
        atualizar();
    }

    public int getOrientacaoValoresReferencia() {
        return orientacaoValoresReferencia;
    }

    /**
     * DIAGONAL and unknown codes are silently ignored, so reference texts only ever lie flat or
     * turn by 90°.
     */
    public void setOrientacaoValoresReferencia(int orientacao) {
        if (orientacao == HORIZONTAL || orientacao == VERTICAL) {
            orientacaoValoresReferencia = orientacao;
            atualizar();
        }
    }

    /**
     * Accepts text made of an optional minus, digits, optional '.'-separated digit groups and an
     * optional ','-decimal part, such as "100", "-3" or "1.000,5"; "1,000.5" is rejected and the
     * old value stays. Null is accepted only while valorMaximoResultado is true.
     */
    public void setValorMaximo(String valor) {
        if ((valor != null && valor.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?"))
                || (valor == null && getValorMaximoResultado())) {
            valorMaximoY = limpaCdata(valor);
            atualizar();
        }
    }

    /**
     * The Y maximum is both the single-series maximum and the quadrant Y maximum; the Y accessors
     * below just delegate here.
     */
    public String getValorMaximo() {
        return limpaCdata(valorMaximoY);
    }

    public void setValorMaximoY(String valor) {
        setValorMaximo(valor);
    }

    public String getValorMaximoY() {
        return getValorMaximo();
    }

    /**
     * Uses the same pattern as setValorMaximo; rejected or null input copies the current
     * valorMaximoY text without calling atualizar(), so the X maximum silently follows Y.
     */
    public void setValorMaximoX(String valor) {
        if (valor != null && valor.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            valorMaximoX = valor;
            atualizar();
        } else {
            valorMaximoX = valorMaximoY;
        }
    }

    public String getValorMaximoX() {
        return valorMaximoX;
    }

    /**
     * Null leaves the list unchanged; otherwise the contents are replaced, so an empty list clears
     * the lines.
     */
    public void setLinhasEixoX(ArrayList<String> valor) {
        if (valor != null) {
            linhasEixoX.clear();
            for (String s : valor) {
                linhasEixoX.add(s);
            }
            atualizar();
        }
    }

    public void setLinhasEixoY(ArrayList<String> valor) {
        if (valor != null) {
            linhasEixoY.clear();
            for (String s : valor) {
                linhasEixoY.add(s);
            }
            atualizar();
        }
    }

    /**
     * These getters return the live field lists, unlike getRotulos, getCampos and getLinhasFixas,
     * which return copies.
     */
    public ArrayList<String> getLinhasEixoX() {
        return linhasEixoX;
    }

    public ArrayList<String> getLinhasEixoY() {
        return linhasEixoY;
    }

   /**
    * Replaces the marks with the given entries; null input throws when the loop dereferences it.
    */
   public void setIdentificarQuadrante(ArrayList<AtributosPosicaoQuadrante> o) {
        itensIdentificacaoQuadrante.clear();
        for (AtributosPosicaoQuadrante at : o) {
            itensIdentificacaoQuadrante.add(at);
        }
        atualizar();
    }

    public ArrayList<AtributosPosicaoQuadrante> getIdentificarQuadrante() {
        return itensIdentificacaoQuadrante;
    }

    public void setTipoDaLinha(Stroke tipo) {
        tipoLinha = tipo;
        atualizar();
    }

    public Stroke getTipoDaLinha() {
        return tipoLinha;
    }

    /**
     * Only an actual change resets state: fields, labels, origin, value field, reference values,
     * expressions, extra expression and label, and multiplosCampos all go back to empty, so
     * setting the same type again keeps them.
     */
    public void setTipoGrafico(int tipo) {
        if (tipo != tipoGrafico) {
            tipoGrafico = tipo;
            campos.clear();
            rotulos.clear();
            campoOrigem = "";
            campoValor = "";
            referencia = null;
            origemTipoCampo = false;
            expressaoEixoX = "";
            expressaoEixoY = "";
            expressaoAdicional = "";
            rotuloAdicional = "";
            multiplosCampos = false;
            campoValor = "";
            atualizar();
        }
    }

    public int getTipoGrafico() {
        return tipoGrafico;
    }

    /**
     * Valid reference values also overwrite the Y maximum with element 3 through setValorMaximo,
     * which applies only when that text matches the number pattern.
     */
    public void setValoresDeReferencia(ValoresReferencia valores) {
        referencia = valores;
        if (valores != null && !valores.invalido()) {
            setValorMaximo(valores.getValores()[3]);
        }
        atualizar();
    }

    public ValoresReferencia getValoresDeReferencia() {
        return referencia;
    }

    public void setExibirValores(boolean exibir) {
        exibirValores = exibir;
        atualizar();
    }

    public void setValorMaximoResultado(boolean exibir) {
        valorMaximoResultado = exibir;
        atualizar();
    }

    public boolean getExibirValores() {
        return exibirValores;
    }

    public boolean getValorMaximoResultado() {
        return valorMaximoResultado;
    }

    public void setExibirLinhasReferencia(boolean exibir) {
        exibirLinhasReferencia = exibir;
        atualizar();
    }

    public boolean getExibirLinhasReferencia() {
        return exibirLinhasReferencia;
    }

    public void setExibirValoresReferencia(boolean exibir) {
        exibirValoresReferencia = exibir;
        atualizar();
    }

    public boolean getExibirValoresReferencia() {
        return exibirValoresReferencia;
    }

    public void setQuantidadeResultados(int quantidade) {
        qtdeResultados = quantidade;
        atualizar();
    }

    public int getQuantidadeResultados() {
        return qtdeResultados;
    }

    /**
     * Both setters strip CDATA on the way in; only getExpressaoAdicional strips it again on the
     * way out.
     */
    public void setExpressaoAdicional(String expressao) {
        expressaoAdicional = limpaCdata(expressao);
        atualizar();
    }

    public void setRotuloAdicional(String expressao) {
        rotuloAdicional = limpaCdata(expressao);
        atualizar();
    }

    public String getExpressaoAdicional() {
        return limpaCdata(expressaoAdicional);
    }

    public String getRotuloAdicional() {
        return rotuloAdicional;
    }

    /**
     * Repeated values skip atualizar().
     */
    public void setTipoRotulo(int tipo) {
        if (tipo != tipoRotulo) {
            tipoRotulo = tipo;
            atualizar();
        }
    }

    public int getTipoRotulo() {
        return tipoRotulo;
    }

    /**
     * Null becomes "" and the name is looked up on the page (no page means no component). Only a
     * Campo or Expressao replaces referencia and sets origemTipoCampo; for any other result the
     * flag drops to false while referencia is left as it was.
     */
    public void setOrigem(String origem) {
        campoOrigem = (origem == null ? "" : origem);
        Componente comp = (pag == null ? null : pag.getComponenteComNome(campoOrigem));
        origemTipoCampo = (comp instanceof Campo) || comp instanceof Expressao;
        if (comp instanceof Campo) {
            referencia = origemTipoCampo ? ((Campo) comp).getValoresDeReferencia() : null;
        } else if (comp instanceof Expressao) {
            referencia = origemTipoCampo ? ((Expressao) comp).getValoresDeReferencia() : null;
        }
        // Valid reference values push element 3 into the Y maximum, so picking an origin rescales
        // the chart.
        if (referencia != null && !referencia.invalido()) {
            setValorMaximo(referencia.getValores()[3]);
        }
        atualizar();
    }

    public String getOrigem() {
        return campoOrigem;
    }

    public void setCorDeFundo(Color cor) {
        setBackground(cor);
        atualizar();
    }

    public Color getCorDeFundo() {
        return getBackground();
    }

    public void setCorDosEixos(Color cor) {
        corEixos = cor;
        atualizar();
    }

    /**
     * Value colour is the inherited font colour, while label colour is kept in corFonteRotulos.
     */
    public Color getCorDaFonteValores() {
        return getCorDaFonte();
    }

    public void setCorDaFonteValores(Color cor) {
        setCorDaFonte(cor);
        atualizar();
    }

    public Color getCorDaFonteRotulos() {
        return corFonteRotulos;
    }

    public void setCorDaFonteRotulos(Color cor) {
        corFonteRotulos = cor;
        atualizar();
    }

    public Color getCorDosEixos() {
        return corEixos;
    }

    /**
     * Uses the same number pattern as the maxima; rejected text keeps the old step, and converter
     * returns 0 for anything it cannot parse.
     */
    public void setIntervaloLinhas(String valor) {
        if (valor != null && valor.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            intervaloLinhasEixoY = converter(valor);
            atualizar();
        }
    }

    public String getIntervaloLinhas() {
        return String.valueOf(intervaloLinhasEixoY);
    }

    public String getExpressaoEixoX() {
        return expressaoEixoX;
    }

    public void setExpressaoEixoX(String expressaoEixoX) {
        this.expressaoEixoX = limpaCdata(expressaoEixoX);
        atualizar();
    }

    public String getExpressaoEixoY() {
        return limpaCdata(expressaoEixoY);
    }

    public void setExpressaoEixoY(String expressaoEixoY) {
        this.expressaoEixoY = expressaoEixoY;
        atualizar();
    }

    /**
     * 0 becomes 1 so the label loops in desenharGrafico never divide by zero; negative values are
     * stored as given.
     */
    public void setIntervaloEixoY(int intervalo) {
        intervaloEixoY = (intervalo == 0 ? 1 : intervalo);
        atualizar();
    }

    public void setIntervaloEixoX(int intervalo) {
        intervaloEixoX = (intervalo == 0 ? 1 : intervalo);
        atualizar();
    }

    public int getIntervaloEixoY() {
        return intervaloEixoY;
    }

    public int getIntervaloEixoX() {
        return intervaloEixoX;
    }

    public String getCampoValor() {
        return limpaCdata(campoValor);
    }

    public void setCampoValor(String campoValor) {
        this.campoValor = limpaCdata(campoValor);
        atualizar();
    }

    public boolean getMultiplosCampos() {
        return multiplosCampos;
    }

    public void setMultiplosCampos(boolean multiplosCampos) {
        this.multiplosCampos = multiplosCampos;
        atualizar();
    }

    /**
     * Null is ignored; otherwise the labels are replaced by a copy of the given entries.
     */
    public void setRotulos(List<String> list) {
        if (list != null) {
            rotulos.clear();
            rotulos.addAll(list);
            atualizar();
        }
    }

    public List<String> getRotulos() {
        return new ArrayList<String>(rotulos);
    }

    /**
     * Null is ignored. When no labels exist yet, one letter label per field is generated, so three
     * fields give "a", "b" and "c"; existing labels are kept even if their count differs.
     */
    public void setCampos(List<String> list) {
        if (list != null) {
            campos.clear();
            campos.addAll(list);
            if (rotulos.isEmpty()) {
                for (int i = 0; i < campos.size(); i++) {
                    rotulos.add(String.valueOf((char) ('a' + i)));
                }
            }
            atualizar();
        }
    }

    public List<String> getCampos() {
        return new ArrayList<String>(campos);
    }

    /**
     * Chooses the component shown outside the layout editor. When not editing and salvoValor is
     * set, a print component is built for every type; otherwise the type code picks the matching
     * input component, each linked back through setDono and sized from getDimensoes().
     */
    @Override
    public Component getComponenteDigitacao(boolean edicao) {

        if (!edicao && salvoValor) {
            GraficoImpressao grafico = new GraficoImpressao();
            grafico.setDono(this);
            grafico.setBounds(getDimensoes());
            grafico.setValorResultado(getValorResultado());
            // Previous-results charts print qtdeResultados slots, while every other type prints
            // one slot per label.
            grafico.setQuantidade((tipoGrafico == GRAFICO_RESULTADO_ANTERIOR
                    ? qtdeResultados : rotulos.size()));
            grafico.setRetornoExpressaoEixoX(retornoExpressaoEixoX);
            grafico.setRetornoExpressaoEixoY(getRetornoExpressaoEixoY());
            grafico.setCondicao(getCondicao());
            return grafico;
        } else if (tipoGrafico == GRAFICO_RESULTADO_ANTERIOR) {
            GraficoResultadoAnteriorDigitacao grafico = new GraficoResultadoAnteriorDigitacao();
            grafico.setDono(this);
            grafico.setBounds(getDimensoes());
            grafico.setTagResultado(getTagResultado());
            grafico.setCondicao(getCondicao());
            return grafico;
        } else if (tipoGrafico == GRAFICO_CONFIGURAVEL) {
            GraficoConfiguravelDigitacao grafico = new GraficoConfiguravelDigitacao();
            grafico.setDono(this);
            grafico.setBounds(getDimensoes());
            grafico.setCondicao(getCondicao());
            return grafico;
        } else if (tipoGrafico == GRAFICO_REFERENCIA) {
            GraficoReferenciaDigitacao grafico = new GraficoReferenciaDigitacao();
            grafico.setDono(this);
            grafico.setBounds(getDimensoes());
            grafico.setCondicao(getCondicao());
            // The reference input component receives the live linhasFixas list itself, not a copy.
            grafico.setLinhasFixas(linhasFixas);
            return grafico;
        } else if (tipoGrafico == GRAFICO_QUADRANTE) {
            GraficoQuadranteDigitacao grafico = new GraficoQuadranteDigitacao();
            grafico.setDono(this);
            grafico.setBounds(getDimensoes());
            grafico.setCondicao(getCondicao());
            return grafico;
        }
        // An unknown type code yields no component.
        return null;
    }
    

    /**
     * Paint order matters: desenharGrafico fills the background first, so labels, gridlines and
     * fixed lines have to be drawn after it, and the light-grey border comes last on top.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        desenharGrafico(g2);
        // The quadrant type draws its own axis labels inside desenharGrafico.
        if (tipoGrafico != GRAFICO_QUADRANTE) {
            desenharRotulos(g2);
        }

        desenharIntervaloLinhas(g2);
        if (tipoGrafico == GRAFICO_REFERENCIA) {
            // Fixed lines use the label count as the slot count so their points line up with the
            // label ticks; the local int tipoLinha is the style code from the XML, not the Stroke
            // field.
            for (String linha : linhasFixas) {
                Color cor = StringUtil.getColor(linha, "cor");
                String[] valores = StringUtil.getValores(linha, "valor");
                int tipoPonto = StringUtil.getInt(linha, "tipoponto");
                int tipoLinha = StringUtil.getInt(linha, "tipolinha");
                desenharLinhaFixa(g2, rotulos.size(), valores, cor, tipoPonto, tipoLinha);
            }
        }
        g2.setColor(Color.lightGray);
        g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    /**
     * Fills the background, draws the type-specific layers (reference lines for previous results,
     * labels, lines, rectangle and marks for the quadrant) and then the two axes with arrowheads.
     * With the default 300×85 size the vertical axis sits at x = 13, the horizontal axis at y =
     * 69, and values use a usable height hMax = 69 − 10 = 59.
     */
    public void desenharGrafico(Graphics2D g2) {
        int w = getWidth();
        int h = getHeight();
        int xVert = distanciaY;
        int yHorz = h - distanciaX;
        int dist = 10;
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        // Reference lines need the previous-results type, the option switched on, a numeric
        // maximum and valid reference values; elements 1 and 2 each get a line.
        if (tipoGrafico == GRAFICO_RESULTADO_ANTERIOR && exibirLinhasReferencia
                && valorMaximoY.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")
                && referencia != null && !referencia.invalido()) {
            g2.setFont(getFonteValoresReferencia());
            g2.setColor(corLinhaReferencia);
            FontMetrics fm = g2.getFontMetrics();
            String[] vls = referencia.getValores();
            int y;
            int hMax = yHorz - dist;
            
            // For example, with vls[1] = 70, maximum 100 and hMax 59 the scaled height is 41, so
            // the line is drawn at y = 69 − 41 = 28 from the Y axis to 15 pixels short of the
            // right edge.
            y = (int) (converter(vls[1]) * hMax / converter(valorMaximoY));
            g2.drawLine(distanciaY, yHorz - y, w - dist - 5, yHorz - y);
            if (exibirValoresReferencia) {
                // Horizontal text ends at the Y axis and is centred on the line; vertical text,
                // which desenharTexto turns upwards, is moved left by the descent and down by half
                // its width so its middle meets the line.
                int xTemp = distanciaY - (orientacaoValoresReferencia == HORIZONTAL ?
                        fm.stringWidth(vls[1]) :
                        fm.getDescent());
                int yTemp = yHorz - y + (orientacaoValoresReferencia == HORIZONTAL ?
                        fm.getHeight() / 2 - fm.getDescent() :
                        fm.stringWidth(vls[1]) / 2);
                desenharTexto(g2, vls[1], xTemp, yTemp,
                        orientacaoValoresReferencia);
            }
            
            // Same scaling and text placement for the second reference value.
            y = (int) (converter(vls[2]) * hMax / converter(valorMaximoY));
            g2.drawLine(distanciaY, yHorz - y, w - dist - 5, yHorz - y);
            if (exibirValoresReferencia) {
                int xTemp = distanciaY - (orientacaoValoresReferencia == HORIZONTAL ?
                        fm.stringWidth(vls[2]) :
                        fm.getDescent());
                int yTemp = yHorz - y + (orientacaoValoresReferencia == HORIZONTAL ?
                        fm.getHeight() / 2 - fm.getDescent() :
                        fm.stringWidth(vls[2]) / 2);
                desenharTexto(g2, vls[2], xTemp, yTemp,
                        orientacaoValoresReferencia);
            }
        } else if (tipoGrafico == GRAFICO_QUADRANTE
                && valorMaximoY.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")
                && valorMaximoX != null && valorMaximoX.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            // Quadrant branch: needs both maxima numeric, and draws axis labels in
            // corFonteRotulos, then axis lines, the filled rectangle and the marks, in that order.
            g2.setFont(getFonteValoresReferencia());
            g2.setColor(corFonteRotulos);
            FontMetrics fm = g2.getFontMetrics();
            int hMax = yHorz - dist;
            String valor;
            int x, y, xTemp, yTemp;
            // The maximum is converted into a local value, so the valorMaximoY field keeps the
            // text the user typed.
            double maximoY = converter(valorMaximoY);
            // Draws floor(maximum / step) labels; with maximum 100 and step 25, labels 25, 50, 75
            // and 100 land 14, 29, 44 and 59 pixels above the axis.
            for (int i = 1; i < (int) (maximoY / (intervaloEixoY == 0 ? 1 : intervaloEixoY)) + 1; i++) {
                valor = String.valueOf(intervaloEixoY * i);
                y = (int) (converter(valor) * hMax / converter(valorMaximoY));
                // Labels are right-aligned one pixel left of the Y axis; the vertical offset uses
                // orientacaoValoresReferencia, but the text itself is always drawn horizontally.
                xTemp = distanciaY - fm.stringWidth(valor) - 1;
                yTemp = yHorz - y + (orientacaoValoresReferencia == HORIZONTAL
                        ? fm.getHeight() / 2 - fm.getDescent()
                        : fm.stringWidth(valor) / 2);
                desenharTexto(g2, valor, xTemp, yTemp,
                        HORIZONTAL);
            }
            double maximoX = converter(valorMaximoX);
            xTemp = distanciaY;
            for (int i = 1; i < (int) (maximoX / (intervaloEixoX == 0 ? 1 : intervaloEixoX)) + 1; i++) {
                valor = String.valueOf(intervaloEixoX * i);
                // X maps over the full width minus distanciaY; with width 300 and maximum 100, the
                // value 50 lands at x = 50 × 287 / 100 = 143.
                x = (int) (converter(valor) * ((w - distanciaY)) / converter(valorMaximoX));
                yTemp = (h) - (fm.getAscent() - fm.getDescent());
                desenharTexto(g2, valor, x, yTemp, HORIZONTAL);
            }           
            g2.setColor(corLinha);
            // Lines are shifted 5 pixels right (X) and 2 pixels down (Y); the rectangle and marks
            // below use the same offsets so they line up with these lines.
            for (String s : linhasEixoX) {
                x = (int) (converter(s) * (w - distanciaY) / converter(valorMaximoX));
                g2.drawLine(x + 5, dist, x + 5, (h) - distanciaX);
            }
            for (String s : linhasEixoY) {
                y = (int) (converter(s) * hMax / converter(valorMaximoY));
                g2.drawLine(distanciaY, yHorz - y + 2, w - dist, yHorz - y + 2);
            }
            // The rectangle is skipped when all four bounds are 0 or below; its height uses the
            // absolute difference, so the two Y bounds may come in either order.
            if (atributoHachuradoQuadrante != null
                    && (atributoHachuradoQuadrante.getPosicaoXInicial() > 0
                    || atributoHachuradoQuadrante.getPosicaoXFinal() > 0
                    || atributoHachuradoQuadrante.getPosicaoYInicial() > 0
                    || atributoHachuradoQuadrante.getPosicaoYFinal() > 0)) {
                int xInicial = ((int) (atributoHachuradoQuadrante.getPosicaoXInicial() * (w - distanciaY) / converter(valorMaximoX))) + 5;
                int yInicial = (yHorz - (int) (atributoHachuradoQuadrante.getPosicaoYInicial() * hMax / converter(valorMaximoY))) + 2;
                int xFinal = ((int) (atributoHachuradoQuadrante.getPosicaoXFinal() * (w - distanciaY) / converter(valorMaximoX))) + 5;
                int yFinal = (yHorz - (int) (atributoHachuradoQuadrante.getPosicaoYFinal() * hMax / converter(valorMaximoY))) + 2;
                g2.setColor(atributoHachuradoQuadrante.getCor());
                g2.fillRect(xInicial, Math.min(yInicial, yFinal), xFinal - xInicial, Math.abs(yFinal - yInicial));
            }
            // Each mark text is drawn with its baseline at the mapped point, in the label font and
            // colour.
            for (AtributosPosicaoQuadrante at : itensIdentificacaoQuadrante) {
                int posX = ((int) (at.getPosicaoX() * (w - distanciaY) / converter(valorMaximoX))) + 5;
                int posY = (yHorz - (int) (at.getPosicaoY() * hMax / converter(valorMaximoY))) + 2;
                g2.setFont(getFonteRotulos());
                g2.setColor(getCorDaFonteRotulos());
                g2.drawString(at.getIdentificacao(), posX, posY);
            }
        }
        // Axes are drawn last so they stay on top of the layers above.
        g2.setColor(corEixos);
        // The vertical axis runs from the top margin to 10 pixels below the horizontal axis, and
        // the horizontal axis starts 10 pixels left of the vertical one, so the two cross.
        g2.drawLine(xVert, dist, xVert, h - distanciaX + dist); // Y
        g2.drawLine(distanciaY - dist, yHorz, w - dist, yHorz);  // X
        // Arrowheads: a 6-pixel-wide triangle pointing up at the top of the Y axis and one
        // pointing right at the end of the X axis.
        g2.fillPolygon(new int[]{xVert, xVert + 3, xVert - 3, xVert},
                new int[]{dist - 1, dist + 6, dist + 6, dist - 1}, 4);
        g2.fillPolygon(new int[]{w - dist + 1, w - dist - 5, w - dist - 5,
                    w - dist + 1}, new int[]{yHorz, yHorz + 3, yHorz - 3,
                    yHorz}, 4);
    }

    /**
     * Draws light-grey horizontal gridlines with their values every intervaloLinhasEixoY up to,
     * but not including, the maximum.
     */
    public void desenharIntervaloLinhas(Graphics2D g2) {
        int xVert = distanciaY;
        int dist = 10;
        g2.setFont(getFonteValores());
        int w = getWidth();
        int h = getHeight();
        int yHorz = h - distanciaX;
        int hMax = yHorz - 10;
        // An unparsable maximum converts to 0, which makes the ratio 0 and skips the gridlines.
        if (intervaloLinhasEixoY > 0 && converter(valorMaximoY) / intervaloLinhasEixoY > 0) {
            float contador = 0;
            int posY;
            // The float counter grows by one step before each test; with step 30 and maximum 100,
            // lines appear at 30, 60 and 90, and the loop stops at 120.
            while ((contador = (float) (contador + intervaloLinhasEixoY)) < converter(valorMaximoY)) {
                posY = yHorz - (int) (contador * hMax / converter(valorMaximoY));
                if (posY < yHorz) {
                    g2.setColor(Color.lightGray);
                    g2.drawLine(xVert + 1, posY, w - dist, posY);
                    g2.setFont(getFonteRotulos());
                    g2.setColor(getCorDaFonteRotulos());
                    // The label is the float as text, for example "30.0", drawn at x = 1 with its
                    // baseline on the gridline.
                    g2.drawString(String.valueOf(contador), xVert - (distanciaY - 1),
                            posY);
                }
            }
        }

    }

    /**
     * Convenience overload without quadrant coordinates.
     */
    public void desenharValores(Graphics2D g2, int qtde, String[] valores, Integer pontoFaixa) {
        desenharValores(g2, qtde, valores, pontoFaixa, null, null);
    }

    /**
     * Plots values in one of three ways: a single quadrant point from its X and Y coordinates; a
     * single value placed in the slot of the reference label whose range holds pontoFaixa; or a
     * polyline through all values. Points from the last two are collected and get markers at the
     * end, after their lines and texts, so the markers sit on top.
     */
    public void desenharValores(Graphics2D g2, int qtde, String[] valores, Integer pontoFaixa, Double pontoEixoXQuadrante, Double pontoEixoYQuadrante) {
        if (g2 != null && valorMaximoY.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            g2.setFont(getFonteValores());
            g2.setStroke(new BasicStroke());
            FontMetrics fm = g2.getFontMetrics();
            int y, x, posicaoX, posicaoY;
            float dist;
            ArrayList<int[]> pontos = new ArrayList<int[]>();
            int w = getWidth();
            int h = getHeight();
            int yHorz = h - distanciaX;
            int hMax = yHorz - 10;
            // Slot spacing shared with the labels and fixed lines; with width 300, defaults and 5
            // slots it is (300 − 13 − 10 − 54) / 4 = 55.75, giving x = 40, 95, 151 and so on. The
            // first point never uses dist, so one slot still lands at x = 40 even though the float
            // division by zero gives infinity.
            dist = (float) (w - distanciaY - 10 - distanciaRotulo * 2) / (qtde - 1);
            // The quadrant point uses the axis mapping with the +5 x offset but without the +2 y
            // offset used by the quadrant lines, and it is drawn at once rather than collected.
            if (tipoGrafico == GRAFICO_QUADRANTE && pontoEixoXQuadrante != null && pontoEixoYQuadrante != null
                    && converter(valorMaximoX) > 0 && converter(valorMaximoY) > 0) {
                posicaoX = ((int) (pontoEixoXQuadrante * (w - distanciaY) / converter(valorMaximoX))) + 5;
                posicaoY = yHorz - (int) (pontoEixoYQuadrante * hMax / converter(valorMaximoY));
                g2.setColor(corPonto);
                int dif = tamanhoPonto / 2;
                g2.fillOval(posicaoX - dif, posicaoY - dif, tamanhoPonto, tamanhoPonto);
                g2.setColor(corPonto);
                g2.drawOval(posicaoX - dif, posicaoY - dif, tamanhoPonto, tamanhoPonto);
            } else if (pontoFaixa != null && qtde > 0 && valores != null && valores.length > 0
                    && valores.length <= qtde && valores.length == 1) {
                // The conditions leave this branch only for exactly one value with at least one
                // slot.
                int posicaoRotulo = -1;
                // Only labels holding a rotuloreferencia fragment are considered; a label's index
                // is its slot.
                for (int i = 0; i < rotulos.size(); i++) {
                    String xml = rotulos.get(i);
                    if (xml.indexOf("<rotuloreferencia>") > -1) {
                        x = distanciaY + distanciaRotulo;
                        int valorInicial = StringUtil.getInt(xml, "inicial"),
                                valorFinal = StringUtil.getInt(xml, "final");
                        // Ranges are inclusive and the first match wins: with ranges 0–10 and
                        // 11–20, pontoFaixa 15 picks slot 1 at x = 40 + 55.75.
                        if (pontoFaixa.compareTo(new Integer(valorInicial)) >= 0
                                && pontoFaixa.compareTo(new Integer(valorFinal)) <= 0) {
                            y = (int) (converter(valores[0]) * hMax / converter(valorMaximoY));
                            x = (i == 0 ? x : (int) (x + dist * i));
                            pontos.add(new int[]{x, yHorz - y});
                            if (exibirValores) {
                                String tmp = (valores[0].matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?") && getMascaraValor().trim().length() > 0
                                        ? Funcoes.formataDecimal(inverterMascara(getMascaraValor()),
                                                Double.parseDouble(Funcoes.limpaDecimal(valores[0]))) : valores[0]);
                                // Text baseline sits above the point by the descent plus
                                // distanciaEntreLinhas; horizontal text is centred on the point.
                                y = yHorz - y - fm.getDescent() - distanciaEntreLinhas;
                                x += (orientacaoValores == HORIZONTAL ? -fm.stringWidth(tmp) / 2
                                        : fm.getHeight() / 2 - fm.getDescent());
                                g2.setColor(getCorDaFonteValores());
                                desenharTexto(g2, tmp, x, y, orientacaoValores, getBackground());
                            }
                            break;
                        }
                    }
                }
            } else {
                // Each value is one slot, so index i in pontos always matches index i in valores.
                if (valores != null) {
                    for (int i = 0; i < valores.length; i++) {
                        x = distanciaY + distanciaRotulo;
                        // The value is normalised by tratarMaiorMenorResultadoAnterior with the
                        // mask before scaling, while the text below still shows the raw value.
                        y = (int) (converter(GraficoResultadoAnteriorDigitacao.tratarMaiorMenorResultadoAnterior(valores[i], getMascaraValor())) * hMax / converter(valorMaximoY));
                        x = (i == 0 ? x : (int) (x + dist * i));
                        pontos.add(new int[]{x, yHorz - y});
                        // Each point after the first is joined to the previous one in the line
                        // colour.
                        if (i > 0) {
                            int[] ini = pontos.get(i - 1);
                            g2.setColor(corLinha);
                            g2.drawLine(ini[0], ini[1], x, yHorz - y);
                        }
                        // The point is already stored, so this only moves the value text: its
                        // height is capped at the smaller of height − 40 and the slot spacing;
                        // with height 85 and spacing 55.75 a point 50 pixels up gets its text
                        // placed as if at 45.
                        int posY = getHeight() - 40;
                        if (y > posY) { //pega o menor tamanho pro gráfico ficar com a altura máxima do menor tamanho  
                            int w2 = getWidth();
                            float dist2 = (float) (w2 - distanciaY - 10 - distanciaRotulo * 2) / (qtde - 1);
                            if (dist2 > posY) {
                                y = posY;
                            } else {
                                y = (int) dist2;
                            }
                        }
                        if (exibirValores) {

                            // Only numeric values with a non-blank mask are reformatted; anything
                            // else is shown as given.
                            String tmp = (valores[i].matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?") && getMascaraValor().trim().length() > 0
                                    ? Funcoes.formataDecimal(inverterMascara(getMascaraValor()),
                                            Double.parseDouble(Funcoes.limpaDecimal(valores[i]))) : valores[i]);
                            // The text is drawn over a background-coloured box so lines under it
                            // do not show through.
                            y = yHorz - y - fm.getDescent() - distanciaEntreLinhas;
                            x += (orientacaoValores == HORIZONTAL ? -fm.stringWidth(tmp) / 2
                                    : fm.getHeight() / 2 - fm.getDescent());
                            g2.setColor(getCorDaFonteValores());
                            desenharTexto(g2, tmp, x, y, orientacaoValores, getBackground());
                        }
                    }
                }
            }
            // Each marker is a filled and outlined circle of diameter tamanhoPonto centred by half
            // that size, so size 4 spans x − 2 to x + 2.
            for (int[] ponto : pontos) {
                g2.setColor(corPonto);
                int dif = tamanhoPonto / 2;
                g2.fillOval(ponto[0] - dif, ponto[1] - dif, tamanhoPonto, tamanhoPonto);
                g2.setColor(corPonto);
                g2.drawOval(ponto[0] - dif, ponto[1] - dif, tamanhoPonto, tamanhoPonto);
            }
        }
    }

    /**
     * Draws every fixed line with the label count as slot count, just as paint() does for the
     * reference type.
     */
    public void desenhaLinhaFixa(Graphics2D g2) {
        for (String linha : linhasFixas) {
            Color cor = StringUtil.getColor(linha, "cor");
            String[] valores = StringUtil.getValores(linha, "valor");
            int tipoPonto = StringUtil.getInt(linha, "tipoponto");
            int tipoLinha = StringUtil.getInt(linha, "tipolinha");
            desenharLinhaFixa(g2, rotulos.size(), valores, cor, tipoPonto, tipoLinha);
        }
    }

    // Desenha uma linha fixa com a cor, o tipo de ponto e o tipo de linha informados
    public void desenharLinhaFixa(Graphics2D g2, int qtde, String[] valores, Color cor, int tipoPonto, int tipoLinha) {
        // Requires at least one value, no more values than slots, and a numeric Y maximum.
        if (g2 != null && qtde > 0 && valores != null && valores.length > 0
                && valores.length <= qtde && valorMaximoY.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            g2.setFont(getFonteValores());
            FontMetrics fm = g2.getFontMetrics();
            int y, x;
            float dist;
            ArrayList<int[]> pontos = new ArrayList<int[]>();
            int w = getWidth();
            int h = getHeight();
            int yHorz = h - distanciaX;
            int hMax = yHorz - 10;
            // Same slot spacing as the series and labels so fixed lines align with them.
            dist = (float) (w - distanciaY - 10 - distanciaRotulo * 2) / (qtde - 1);
            for (int i = 0; i < valores.length; i++) {
                x = distanciaY + distanciaRotulo;
                y = (int) (converter(valores[i]) * hMax / converter(valorMaximoY));
                x = (i == 0 ? x : (int) (x + dist * i));
                pontos.add(new int[]{x, yHorz - y});
                if (i > 0) {
                    int[] ini = pontos.get(i - 1);
                    g2.setColor(cor);
                    Stroke originalStroke = g2.getStroke();
                    // Style 2 gives 10-pixel dashes and style 3 gives 3-pixel dashes; any other
                    // code keeps whatever stroke g2 currently has.
                    if (tipoLinha == 2) {
                        float[] dash = {10.0f};
                        g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
                    } else if (tipoLinha == 3) {
                        float[] dash = {3.0f};
                        g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
                    } else {
                        g2.setStroke(originalStroke);
                    }
                    g2.drawLine(ini[0], ini[1], x, yHorz - y);
                }
                // Value texts use the same formatting and placement as the series in
                // desenharValores.
                if (exibirValores) {

                    String tmp = (valores[i].matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?") && getMascaraValor().trim().length() > 0
                            ? Funcoes.formataDecimal(inverterMascara(getMascaraValor()),
                                    Double.parseDouble(Funcoes.limpaDecimal(valores[i]))) : valores[i]);
                    y = yHorz - y - fm.getDescent() - distanciaEntreLinhas;
                    x += (orientacaoValores == HORIZONTAL ? -fm.stringWidth(tmp) / 2
                            : fm.getHeight() / 2 - fm.getDescent());
                    g2.setColor(getCorDaFonteValores());
                    desenharTexto(g2, tmp, x, y, orientacaoValores, getBackground());
                }
            }
            // Fixed-line markers have a fixed 4-pixel size and ignore tamanhoPonto.
            for (int[] ponto : pontos) {
                g2.setColor(cor);
                int dif = 2;
                if (tipoPonto == 2) { // CIRCULO
                    g2.fillOval(ponto[0] - dif, ponto[1] - dif, 4, 4);
                    g2.drawOval(ponto[0] - dif, ponto[1] - dif, 4, 4);
                } else if (tipoPonto == 3) { // TRIANGULO
                    // Triangle vertices are (x − 2, y + 2), (x, y − 6) and (x + 2, y + 2), so it
                    // points up and reaches above the point.
                    g2.fillPolygon(new int[]{ponto[0] - dif, ponto[0] - dif + 2, ponto[0] - dif + 4},
                            new int[]{ponto[1] - dif + 4, ponto[1] - dif - 4, ponto[1] - dif + 4}, 3);
                    g2.drawPolygon(new int[]{ponto[0] - dif, ponto[0] - dif + 2, ponto[0] - dif + 4},
                            new int[]{ponto[1] - dif + 4, ponto[1] - dif - 4, ponto[1] - dif + 4}, 3);
                } else { // QUADRADO
                    g2.fillRect(ponto[0] - dif, ponto[1] - dif, 4, 4);
                    g2.drawRect(ponto[0] - dif, ponto[1] - dif, 4, 4);
                }
            }
        }
    }

    /**
     * Turns the stored mask into the form passed to Funcoes.formataDecimal: swaps every '.' with
     * ',' and, when the result holds a '.', rebuilds it as the text before the character preceding
     * the point, then "0.", then Funcoes.preencheZero for the count of characters after the point.
     * For "###,##" the swap gives "###.##", the point is at index 3, and the result is "##0."
     * followed by preencheZero(0, 2). A mask without ',' is returned swapped only, so "#.###"
     * becomes "#,###".
     */
    private String inverterMascara(String mascara) {
        String retorno = "";
        StringBuilder b = new StringBuilder();
        char[] c = mascara.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '.') {
                b.append(",");
            } else if (c[i] == ',') {
                b.append(".");
            } else {
                b.append(c[i]);
            }
        }

        if (b.length() != 0 && b.indexOf(".") > -1) {
            retorno = b.substring(0, b.indexOf(".") - 1) + "0." + Funcoes.preencheZero(0, b.length() - (b.indexOf(".") + 1));
        } else {
            retorno = b.toString();
        }

        return retorno;
    }

    /**
     * Draws a tick and a centred label below the horizontal axis for each slot, plus an optional
     * second row; rot2 has to be null, empty or the same length as rot1 or nothing is drawn.
     */
    public void desenharRotulos(Graphics2D g2, int qtde, String[] rot1, String[] rot2) {
        if (g2 != null && rot1 != null && rot1.length > 0
                && (rot2 == null || rot2.length == 0
                || rot1.length == rot2.length)) {
            g2.setFont(getFonteRotulos());
            FontMetrics fm = g2.getFontMetrics();
            int xRot, yRot;
            int x;
            int w = getWidth();
            int h = getHeight();
            // Same spacing formula as the values, so ticks fall under the plotted points.
            float dist = (float) (w - distanciaY - 10 - distanciaRotulo * 2) / (qtde - 1);
            for (int i = 0; i < rot1.length; i++) {
                x = distanciaY + distanciaRotulo;
                x = (i == 0 ? x : (int) (x + dist * i));
                g2.setColor(corEixos);
                // Each tick spans 2 pixels above and below the axis.
                g2.drawLine(x, h - distanciaX - 2, x, h - distanciaX + 2);
                xRot = x - fm.stringWidth(rot1[i]) / 2;
                // The first row's baseline sits one ascent plus distanciaEntreLinhas below the
                // axis.
                yRot = h + fm.getAscent() - distanciaX + distanciaEntreLinhas;
                g2.setColor(getCorDaFonteRotulos());
                g2.drawString(rot1[i], xRot, yRot);
                if (rot2 != null && rot2.length == rot1.length) {
                    xRot = x - fm.stringWidth(rot2[i]) / 2;
                    // The second row moves down by ascent − descent + distanciaEntreLinhas.
                    yRot += fm.getAscent() - fm.getDescent() + distanciaEntreLinhas;
                    g2.drawString(rot2[i], xRot, yRot);
                }
            }
        }
    }

    /**
     * Builds preview labels for the current type: configurable charts show their label texts,
     * previous-results charts show date/time placeholders, and reference charts show each label's
     * titulo.
     */
    private void desenharRotulos(Graphics2D g2) {
        String[] rot1 = null, rot2 = null;
        // At least two labels are needed, so the spacing divisor qtde − 1 is at least 1.
        if (tipoGrafico == GRAFICO_CONFIGURAVEL && rotulos.size() > 1) {
            rot1 = rotulos.toArray(new String[rotulos.size()]);
        } else if (tipoGrafico == GRAFICO_RESULTADO_ANTERIOR) {
            // DATA gives a date row only, HORA a time row only, DATA_HORA date then time,
            // HORA_DATA time then date.
            String rotulo1 = (tipoRotulo == ROTULO_DATA ||
                    tipoRotulo == ROTULO_DATA_HORA ? "00/00/0000" :
                    "00:00");
            String rotulo2 = (tipoRotulo == ROTULO_DATA_HORA ?
                    "00:00" : (tipoRotulo == ROTULO_HORA_DATA ? "00/00/0000" : null));
            // One slot per requested result; with qtdeResultados 0 the array is empty and the
            // public desenharRotulos draws nothing.
            rot1 = new String[qtdeResultados];
            if (rotulo2 != null) {
                rot2 = new String[qtdeResultados];
            }
            for (int i = 0; i < rot1.length; i++) {
                rot1[i] = rotulo1;
                if (rot2 != null) {
                    rot2[i] = rotulo2;
                }
            }
        } else if (tipoGrafico == GRAFICO_REFERENCIA && rotulos.size() > 0) {
            // titulo is read from each label's XML fragment, in list order.
            rot1 = new String[rotulos.size()];
            int indice = 0;
            for (String xml : rotulos) {
                rot1[indice++] = StringUtil.getValor(xml, "titulo");
            }
        }
        if (rot1 != null) {
            desenharRotulos(g2, rot1.length, rot1, rot2);
        }
    }

    private void desenharTexto(Graphics2D g2, String texto, int x, int y,
            int orientacao) {
        desenharTexto(g2, texto, x, y, orientacao, null);
    }

    /**
     * Draws text with its baseline origin at (x, y), rotated by the orientation code, optionally
     * over a box in the background colour. The translate and rotate calls are undone in reverse
     * order so g2's transform is restored for the next drawing.
     */
    private void desenharTexto(Graphics2D g2, String texto, int x, int y,
            int orientacao, Color background) {
        g2.translate(x, y);
        if (orientacao == VERTICAL || orientacao == DIAGONAL) {
            // A negative angle turns text anticlockwise on screen: VERTICAL reads bottom to top,
            // DIAGONAL rises at 45°.
            g2.rotate(-Math.PI / (orientacao
                    == VERTICAL ? 2 : 4));
        }
        // The box runs from the top of the text to the descent below the baseline and is as wide
        // as the string, drawn in the rotated frame so it follows the text angle; the drawing
        // colour is restored afterwards.
        if (background != null) {
            Color tmp = g2.getColor();
            FontMetrics fm = g2.getFontMetrics();
            g2.setColor(background);
            g2.fillRect(0, -fm.getHeight() + fm.getDescent(), fm.stringWidth(texto), fm.getHeight());
            g2.setColor(tmp);
        }
        g2.drawString(texto, 0, 0);
        if (orientacao == VERTICAL || orientacao == DIAGONAL) {
            g2.rotate(Math.PI / (orientacao
                    == VERTICAL ? 2 : 4));
        }
        g2.translate(-x, -y);
    }

    /**
     * Maps saved text back to one of the shared line strokes by comparing with each constant's
     * toString() ignoring case; null or unknown text gives the solid stroke.
     */
    private Stroke stringParaLinha(String linha) {
        if (Constantes.TRACEJADO.toString().equalsIgnoreCase(linha)) {
            return Constantes.TRACEJADO;
        } else if (Constantes.PONTILHADO.toString().equalsIgnoreCase(linha)) {
            return Constantes.PONTILHADO;
        } else {
            return Constantes.SOLIDO;
        }
    }

    /**
     * Any failure, including null or unparsable text, yields 0, which callers treat as an empty
     * maximum or value.
     */
    private float converter(String valor) {
        try {
            return Float.parseFloat(StringUtil.strDecimal(valor.trim()));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public String getMascaraValor() {
        return limpaCdata(mascaraValor);
    }

    public void setMascaraValor(String mascaraValor) {
        this.mascaraValor = limpaCdata(mascaraValor);
    }

    public int getTamanhoPonto() {
        return tamanhoPonto;
    }

    public void setTamanhoPonto(int tamanhoPonto) {
        this.tamanhoPonto = tamanhoPonto;
    }

    public Color getCorPonto() {
        return corPonto;
    }

    public void setCorPonto(Color corPonto) {
        this.corPonto = corPonto;
    }

    /**
     * Returns a copy; the setter also copies, so callers never hold the field list through these
     * two methods.
     */
    public List<String> getLinhasFixas() {
        return new ArrayList<String>(linhasFixas);
    }

    public void setLinhasFixas(List<String> linhasFixas) {
        if (linhasFixas != null) {
            this.linhasFixas.clear();
            this.linhasFixas.addAll(linhasFixas);
            atualizar();
        }
    }

    /**
     * These results are stored with CDATA removed and do not call atualizar().
     */
    public void setRetornoExpressaoEixoX(String valor) {
        retornoExpressaoEixoX = limpaCdata(valor);
    }

    public void setRetornoExpressaoEixoY(String valor) {
        retornoExpressaoEixoY = limpaCdata(valor);
    }

    public String getRetornoExpressaoEixoX() {
        return limpaCdata(retornoExpressaoEixoX);
    }

    public String getRetornoExpressaoEixoY() {
        return limpaCdata(retornoExpressaoEixoY);
    }

    /**
     * The tag is stored raw and cleaned by limpaCdata on read.
     */
    @Override
    public void setTagResultado(String tag) {
        tagSelecionada = tag;
    }

    @Override
    public String getTagResultado() {
        return limpaCdata(tagSelecionada);
    }

    /**
     * The automatic-check methods give fixed answers (false or null) whatever the state, and the
     * setter ignores its argument.
     */
    @Deprecated
    @Override
    public boolean isConferenciaAutomatica() {
        return false;
    }

    @Deprecated
    @Override
    public ValoresPercentualDeltaCheck getPercentualDeVariacao() {
        return null;
    }

    @Deprecated
    @Override
    public String getTipoConferenciaAutomatica() {
        return null;
    }

    /**
     * Tells the page's manager, when one exists, that data changed; pag itself is dereferenced
     * without a check, so the component has to be placed on a page.
     */
    @Override
    public void atualizaComboTagResultado() {
        if (pag.getGerenciador() != null) {
            pag.getGerenciador().dadosAlterados(null);
        }
    }
    

    @Override
    @Deprecated
    public void setConferenciaAutomatica(String validacao) {
    }

    @Override
    @Deprecated
    public String getConferenciaAutomatica() {
        return null;
    }

    /**
     * Returns the inherited import mapping as is.
     */
    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
        return this.mapCampoImportacao;
    }

}
