/*
 * Builds and paints a multi-page printed report for exam results. A page layout XML sets the page
 * size, margins, section heights and the components of the header, summary and footer. Callers
 * then add batches of results with parallel arrays of signatures, references, sectors, SOA/COA
 * descriptions and certification flags. prepararImpressao splits these batches into per-page
 * lists, and print, the Printable callback, paints one page per call from those lists. All printed
 * components share the symbol table tabelaSimbolo. print fills it with page numbers and per-page
 * joined texts before images, expressions and QR codes are evaluated, so setCabecalhoRodape must
 * run before addResultados and both before printing.
 */
package evtevex.laboratorio.impressao;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.expressao.Token;
import evtevex.laboratorio.configurador.pagina.LinhasCorpo;
import evtevex.laboratorio.configurador.pagina.ParametrosAssinatura;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.componente.CodigoBarrasDigitacao;
import evtevex.laboratorio.digitacao.componente.ComponenteDigitacao;
import evtevex.laboratorio.digitacao.componente.ComponenteResultado;
import evtevex.laboratorio.digitacao.componente.ComponenteValor;
import evtevex.laboratorio.digitacao.componente.DadosDigitacao;
import evtevex.laboratorio.digitacao.componente.ExpressaoDigitacao;
import evtevex.laboratorio.digitacao.componente.ImagemDigitacao;
import evtevex.laboratorio.impressao.componente.AssinaturaImpressao;
import evtevex.laboratorio.impressao.componente.CodigoQRCodeImpressao;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A PrinterJob calls print once per page index. Every per-page list is indexed by that same
 * zero-based index, and prepararImpressao is what fills those lists.
 */
public class Documento implements Printable, Serializable
{

    private final boolean IMPRIMIR_PARA_ARQUIVO = false;
    private final String CAMINHO_ARQUIVO = "/home/operador/exames/";
    /**
     * Copied from the active signature parameters each time imprimirAssinaturas paints a block,
     * and exposed only through the getter.
     */
    private float margemAssinaturaDigital = 0;
    /**
     * Location codes passed to imprimirAssinaturas. Only ASSINATURA_RODAPE allows the absolute
     * vertical signature position.
     */
    private final int ASSINATURA_SUMARIO = 0;
    private final int ASSINATURA_RODAPE = 1;
    /**
     * Holds one array per addResultados call, one XML string per result. prepararImpressao starts
     * every batch on a new page.
     */
    private List<String[]> resultados = new ArrayList<String[]>();
    /**
     * The lists from here through assinaturas run in parallel with resultados. prepararImpressao
     * walks them together and stops as soon as any one of them except inmetros runs out.
     */
    private ArrayList<ExameMaterialPagina[]> exames = new ArrayList<ExameMaterialPagina[]>();
    private ArrayList<String[]> referencias = new ArrayList<String[]>();
    private ArrayList<String[]> setores = new ArrayList<String[]>();
    private ArrayList<String[]> soas = new ArrayList<String[]>();
    private ArrayList<String[]> coas = new ArrayList<String[]>();
    private ArrayList<Boolean[]> inmetros = new ArrayList<Boolean[]>();
    private List<Map<String, String>[]> assinaturas = new ArrayList<Map<String, String>[]>();
    /**
     * The per-page lists from here through assPorPagina are rebuilt by prepararImpressao with one
     * entry per page. print and the painting helpers read them by page index.
     */
    private List<ResultadoNaPagina[]> resPorPagina = new ArrayList<ResultadoNaPagina[]>();
    private List<ExameMaterialPagina[]> exmPorPagina = new ArrayList<ExameMaterialPagina[]>();
    private List<String[]> refPorPagina = new ArrayList<String[]>();
    private List<String[]> setPorPagina = new ArrayList<String[]>();
    private List<String[]> soaPorPagina = new ArrayList<String[]>();
    private List<String[]> coaPorPagina = new ArrayList<String[]>();
    private List<Boolean> inmetroPorPagina = new ArrayList<Boolean>();
    private List<Map<String, String>[]> assPorPagina = new ArrayList<Map<String, String>[]>();
    /**
     * Components built by carregarItens from the layout XML. They are repainted on every page,
     * with the offsets held by the matching altura fields.
     */
    private List<Component> cabecalho = new ArrayList<Component>();
    private List<Component> sumario = new ArrayList<Component>();
    private List<Component> rodape = new ArrayList<Component>();
    /**
     * Rebuilt from xmlRodapeExame for each exam footer, so each exam's footer components can hold
     * that exam's own values.
     */
    private List<Component> rodapeExame = new ArrayList<Component>();
    private String xmlRodapeExame = ("");
    private String mascaraPdf = ("");
    /**
     * Expressions found in the header, summary and footer. They are executed on every page after
     * the page symbols are set.
     */
    private List<ExpressaoDigitacao> expressoes = new ArrayList<ExpressaoDigitacao>();
    private List<CodigoQRCodeImpressao> codigosQrCode = new ArrayList<CodigoQRCodeImpressao>();
    /**
     * Maps lower-cased component names to result components. carregarItens uses it to wire
     * expressions to the fields they name, and atualizarDados uses it to fill data fields.
     */
    private Map<String, ComponenteResultado> compResultado = new HashMap<String, ComponenteResultado>();
    private ParametrosAssinatura assinaturaSumario;
    private ParametrosAssinatura assinaturaRodape;
    /**
     * Symbol table shared by the document-level components. It holds database data, variables set
     * by callers and the page symbols that print publishes.
     */
    private TabelaSimbolos tabelaSimbolo = new TabelaSimbolos();
    /**
     * Heights of the page sections. The body of the page is the printable height minus the header,
     * the footer and, when the summary is shown, the summary.
     */
    private int alturaCabecalho;
    private int alturaSumario;
    private int alturaRodape;
    private int alturaRodapeExame;
    private int larguraAreaImpressao; // Area exclui margens
    private int alturaAreaImpressao; // Area exclui margens
    private int quantidadePaginas;
    /**
     * These two counters split quantidadePaginas into certified and non-certified pages. print
     * uses them to number each group separately.
     */
    private int quantidadePaginasInmetro;
    private int quantidadePaginasNaoCertificados;
    private boolean exibirSumario;
    private boolean exibirReferenciaSumario;
    private boolean exibirRodapeExame;
    /**
     * Set once print has published the page totals. After that, print no longer repaginates.
     */
    private boolean calculouPaginas;
    private PrintRequestAttributeSet atributos = new HashPrintRequestAttributeSet();
    private int margemEsquerda;
    private int margemDireita;
    private int margemSuperior;
    private int margemInferior;
    /**
     * Vertical gap added after each result, both when splitting into pages and when painting.
     */
    private int distanciaExames;
    private String separadorExames = (","); // Separador padrão, substituído pelo configurado
    private String separadorCOA = (","); // Separador padrão, substituído pelo configurado
    private String separadorSOA = (","); // Separador padrão, substituído pelo configurado
    private LinhasCorpo lc = null;
    private boolean criarPdf = false;
    private String arquivoPdf = ("");
    private boolean considerarPDF = false;
    private PreencherAreaLivre areaLivre = null; // Utilizado para preencher area não utilizada da página
    /**
     * Settings for the reference block painted under the summary: a height budget, a vertical
     * offset from the summary top, an alignment code and a font.
     */
    private int alturaReferencia;
    private int posicaoReferencia;
    private int alinhamentoReferencia;
    private Font fonteReferencia = null;
    private int copias = 1;
    /**
     * When true, every result keeps flowing onto the current page, whatever its own
     * reposicionarComponentes tag says.
     */
    private boolean sempreReposicionarEntrePaginas = false;
    private PageFormat formatoPagina = new PageFormat();
    /**
     * Digital-signature state. imprimirAssinaturas sets it while painting, and the public getters
     * expose it.
     */
    private boolean isAssinarDigitalmente = false;
    private int posicaoAssinaturaHorizontal = 0;
    private int posicaoAssinaturaVertical = 0;
    private CampoAssinaturaLaudo campoAssinatura = null;
    private boolean isGerarPDF = false;
    private int posicaoVerticalAbsolutaAssinatura = 0;
    private boolean temCertificadoRT = false;
    private boolean temCertificadoRTSub = false;
    private float qualidadeImagensPDF = 100; // Porcentagem de qualidade da imagem no PDF

    /**
     * Reads the exame tag and its pagina tag from the layout XML. It then loads the page
     * properties and instantiates the header, summary and footer components. The free-area filler
     * is created only when parametrosAreaLivre is not blank; otherwise areaLivre stays null and
     * imprimirAreaNaoUtilizada paints nothing.
     */
    public void setCabecalhoRodape(String atributos)
    {
        String xmlTagExame = StringUtil.getValor(atributos, "exame");
        atributos = StringUtil.getValor(xmlTagExame, "pagina"); // tag pagina

        // The PDF mask comes from the exame tag itself, not from the nested pagina tag.
        this.setMascaraPdf(xmlTagExame);

        carregarAtributos(StringUtil.getValor(atributos, "propriedades"));
        carregarItens(StringUtil.getValor(atributos, "itens")); //instancia cada item do cabecalho, sumario e rodape

        // Obtendo parametros para preenchimento da area não utilizada da página
        String tmp = ("");

        // Assigns tmp and tests it in the same expression. A blank or missing tag skips the filler
        // entirely.
        if (!Funcoes.textoVazio(tmp = StringUtil.getValor(atributos, "parametrosAreaLivre")))
        {
            areaLivre = new PreencherAreaLivre(StringUtil.getBoolean(tmp, "preencher"),
                    StringUtil.getValor(tmp, "tipo"), StringUtil.getValor(tmp, "valor"));
            areaLivre.setFonteMensagem(StringUtil.getFonte(StringUtil.getValor(tmp, "fontemensagem")));
        }
    }

    public void setMargemAssinaturaDigital(float margemAssinaturaDigital)
    {
        this.margemAssinaturaDigital = margemAssinaturaDigital;
    }

    public float getMargemAssinaturaDigital()
    {
        return this.margemAssinaturaDigital;
    }

    public int getQuantidadeResultados()
    {
        // Counts added batches, not individual results. Three addResultados calls with five
        // results each return 3.
        return resultados != null ? resultados.size() : 0;
    }

    // Recebe os resultados
    public void addResultados(ExameMaterialPagina[] exm, String[] res)
    {
        addResultados(exm, res, new HashMap[res.length], new String[res.length],
                new String[res.length], new String[res.length], new String[res.length], null);
    }

    public void addResultados(ExameMaterialPagina[] exm, String[] res, Map<String, String>[] ass,
            String[] ref, String[] set)
    {
        // Same padding as the short overload, but keeps the caller's signatures, references and
        // sectors.
        addResultados(exm, res, ass, ref, new String[res.length], new String[res.length], set, null);
    }

    public void addResultados(ExameMaterialPagina[] exm, String[] res, String[] set)
    {
        addResultados(exm, res, new HashMap[res.length], new String[res.length],
                new String[res.length], new String[res.length], set, null);
    }

    public void addResultados(ExameMaterialPagina[] exm, String[] res, Map<String, String>[] ass,
            String[] ref, String[] soa, String[] coa, String[] set)
    {
        addResultados(exm, res, ass, ref, soa, coa, set, null);
    }

    public void addResultados(ExameMaterialPagina[] exm, String[] res, Map<String, String>[] ass,
            String[] ref, String[] soa, String[] coa, String[] set, Boolean[] inmetro)
    {
        // A batch is stored only when res and ass are non-null and the same length, and exm is
        // either null or the same length as res. Otherwise the whole call is ignored with no
        // error.
        if (res != null && ass != null && (res.length == ass.length) && (exm == null || (exm.length == res.length)))
        {
            if (exm == null)
            {
                // With no exams, one placeholder is stored. prepararImpressao clamps the exam
                // index with Math.min, so every result in the batch uses that placeholder.
                exames.add(new ExameMaterialPagina[]
                        {
                            new ExameMaterialPagina("", -1, null)
                        });
            }
            else
            {
                exames.add(exm);
            }

            resultados.add(res);

            if (ass != null)
            {
                assinaturas.add(ass);
            } //end if

            // Null optional arrays are not appended, so that list ends up shorter than resultados.
            // prepararImpressao stops at the end of the shortest list, which leaves later batches
            // off the pages.
            if (ref != null)
            {
                referencias.add(ref);
            } //end if

            if (set != null)
            {
                setores.add(set);
            } //end if

            if (soa != null)
            {
                soas.add(soa);
            } //end if

            if (coa != null)
            {
                coas.add(coa);
            } //end if

            // Missing certification flags do not stop pagination: prepararImpressao treats a batch
            // without flags as non-certified.
            if (inmetro != null)
            {
                inmetros.add(inmetro);
            } //end if

        } //end if
    } //end method : addResultados

    /**
     * Método get.
     *
     * @return PrintRequestAttributeSet - atributos
     */
    @Deprecated
    public PrintRequestAttributeSet getAtributosImpressao()
    {
        return atributos;
    } //end method : getAtributosImpressao

    public PageFormat getFormatoPagina()
    {
        return formatoPagina;
    }

    public void setCopias(int numeroCopias)
    {
        copias = numeroCopias;
    }

    public int getCopias()
    {
        return copias;
    }

    public void setDadosBanco(Map<String, Object> dados)
    {
        tabelaSimbolo.setDados(dados);
    }

    public void setVariavel(String nome, Object valor)
    {
        tabelaSimbolo.setSimbolo(nome, valor);
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        // Builds the page lists on the first call, before the page counters below are read.
        if (!this.calculouPaginas)
        {
            this.prepararImpressao();
        }

        int pageIndexInmetro = pageIndex;
        int quantidadePaginasInmetroImpressao = this.quantidadePaginasInmetro;
        int quantidadePaginasNaoCertificadosImpressao = this.quantidadePaginasNaoCertificados;

        // Once past the certified pages, the certified page number is forced to 0. The
        // non-certified totals are then published for the remaining pages. This assumes the
        // certified pages come first.
        if (pageIndex >= this.quantidadePaginasInmetro && this.quantidadePaginasInmetro >= 0)
        {
            pageIndexInmetro = 0;
            quantidadePaginasInmetroImpressao = 0;
            tabelaSimbolo.setSimbolo("quantidadePaginasInmetro", new Integer(quantidadePaginasInmetroImpressao));
            tabelaSimbolo.setSimbolo("quantidadePaginasNaoCertificados", new Integer(quantidadePaginasNaoCertificadosImpressao));
        }

        // Inside the certified range the non-certified page number stays 0. Example: with 3
        // certified pages, pageIndex 1 gives numeroPaginaInmetro 2 and numeroPaginaNaoCertificados
        // 0.
        if (pageIndex < this.quantidadePaginasInmetro)
        {
            quantidadePaginasNaoCertificadosImpressao = 0;
        }

        // Converts the zero-based index into a one-based certified page number, but only while
        // inside the certified range.
        if (pageIndexInmetro < quantidadePaginasInmetroImpressao)
        {
            pageIndexInmetro++;
        }

        // Runs only on the first call. It repaginates, publishes the page totals and the print
        // date, sets the flag, then pushes symbol values into the data fields. Results added after
        // this are not repaginated by print.
        if (!this.calculouPaginas)
        { // Atribuir valores para uso com tags na expressão da digitação
            this.prepararImpressao();
            tabelaSimbolo.setSimbolo("quantidadePaginas", new Integer(this.quantidadePaginas));
            tabelaSimbolo.setSimbolo("quantidadePaginasInmetro", new Integer(quantidadePaginasInmetroImpressao));
            tabelaSimbolo.setSimbolo("quantidadePaginasNaoCertificados", new Integer(quantidadePaginasNaoCertificadosImpressao));
            tabelaSimbolo.setSimbolo("dataImpressao", new Date());
            this.calculouPaginas = true;
            atualizarDados();
        }

        // Tells the print job there are no more pages. The page count comes from
        // prepararImpressao.
        if (pageIndex >= this.quantidadePaginas)
        {
            return Printable.NO_SUCH_PAGE;
        //END IF
        }

        Integer pageNow = new Integer(pageIndex + 1);

        Integer paginaNaoCertificada = 0;

        if (pageIndexInmetro == 0)
        {
            // Numbers non-certified pages from 1 after the certified ones. Example: 3 certified
            // pages and pageIndex 4 give pageNow 5 and numeroPaginaNaoCertificados 2.
            paginaNaoCertificada = pageNow - this.quantidadePaginasInmetro;
        }

        // Atribuir valores para uso com tags na expressão da digitação
        tabelaSimbolo.setSimbolo("numeroPagina", pageNow);
        tabelaSimbolo.setSimbolo("numeroPaginaInmetro", pageIndexInmetro);
        tabelaSimbolo.setSimbolo("numeroPaginaNaoCertificados", paginaNaoCertificada);

        // Joins this page's references with newlines. A blank entry adds no text, but a newline is
        // still added once the buffer is non-empty. Example: ["A", "", "B"] becomes "A\n\nB",
        // while a leading blank disappears.
        StringBuilder reftmp = new StringBuilder(("")); // Referência metodológica..
        String[] refsPagina = this.refPorPagina.get(pageIndex);

        if (refsPagina != null)
        {
            for (String r : refsPagina)
            {
                if (reftmp.length() > 0)
                {
                    reftmp.append(("\n"));
                }

                if (r != null && r.trim().length() > 0)
                {
                    reftmp.append(r);
                }
            }

            tabelaSimbolo.setSimbolo("referenciasMetodologia", reftmp.toString());
        } //end if

        // Joins the page's sectors with ", " and skips blank entries in the same way as the
        // references.
        StringBuilder settmp = new StringBuilder(("")); // Setores
        String[] setsPagina = this.setPorPagina.get(pageIndex);

        if (refsPagina != null)
        {
            for (String x : setsPagina)
            {
                if (settmp.length() > 0)
                {
                    settmp.append((", "));
                }

                if (x != null && x.trim().length() > 0)
                {
                    settmp.append(x);
                }
            }

            tabelaSimbolo.setSimbolo("descricaoSetores", settmp.toString());
        } //end if

        // Joins the COA texts with separadorCOA, which is "," unless the layout sets another
        // separator.
        StringBuilder coatmp = new StringBuilder(("")); // Descrição do campo
        String[] coasPagina = this.coaPorPagina.get(pageIndex);

        if (coasPagina != null)
        {
            for (String c : coasPagina)
            {
                if (coatmp.length() > 0)
                {
                    coatmp.append(this.separadorCOA);
                }

                if (c != null && c.trim().length() > 0)
                {
                    coatmp.append(c);
                }
            }

            tabelaSimbolo.setSimbolo("COAExames", coatmp.toString());
        } //end if

        // Joins the SOA texts with separadorSOA, with the same rule for blanks as the COA texts.
        StringBuilder soatmp = new StringBuilder(("")); // Descrição do campo
        String[] soasPagina = this.soaPorPagina.get(pageIndex);

        if (soasPagina != null)
        {
            for (String x : soasPagina)
            {
                if (soatmp.length() > 0)
                {
                    soatmp.append(this.separadorSOA);
                }

                if (x != null && x.trim().length() > 0)
                {
                    soatmp.append(x);
                }
            }

            tabelaSimbolo.setSimbolo("SOAExames", soatmp.toString());
        } //end if

        // A null flag is published as false, so expressions always receive a Boolean.
        Boolean bool = this.inmetroPorPagina.get(pageIndex);

        if (bool == null)
        {
            bool = false;
        }

        tabelaSimbolo.setSimbolo("inmetroNaPagina", bool);

        // Joins the codes of all exams on this page with separadorExames. Unlike the lists above,
        // blank codes are not skipped here.
        ExameMaterialPagina[] emp = this.exmPorPagina.get(pageIndex);

        StringBuilder b = new StringBuilder();

        if (emp != null)
        {
            for (ExameMaterialPagina y : emp)
            {
                if (b.length() > 0)
                {
                    b.append(this.separadorExames);
                }

                b.append(y.getCodigo());
            }

            tabelaSimbolo.setSimbolo("codigosExames", b.toString());
        }

        // These run after all page symbols are set, so images, expressions and QR codes see this
        // page's numbers and joined texts.
        verificaCondicaoImagem();
        executarExpressoes();
        executarCodigosQrCode();

        Graphics2D g2 = (Graphics2D) graphics;

        // On Linux the whole page is shifted by the calibragemX and calibragemY local parameters.
        // A missing or non-numeric value leaves that axis at 0. The translation applies to
        // everything painted later on this Graphics.
        if (Funcoes.isLinux())
        {
            double x = 0;
            double y = 0;

            String tmp = ParametrosLocais.getParametro("calibragemX");

            if (StringUtil.validaDouble(tmp))
            {
                x = Double.parseDouble(tmp);
            }

            tmp = ParametrosLocais.getParametro("calibragemY");

            if (StringUtil.validaDouble(tmp))
            {
                y = Double.parseDouble(tmp);
            }

            g2.translate(x, y);
        }

        /**
         * *************Linhas do corpo********************
         */
        imprimirLinhas(g2, pageIndex);

        /**
         * *************Impressao da area nao utilizada pelo laudo********************
         */
        imprimirAreaNaoUtilizada(g2, pageIndex);

        /**
         * ***************Imprimir Cabecalho, Sumario e Rodape*****************
         */
        imprimirCabecalhoRodape(g2, pageIndex);

        imprimirCorpoSumario(g2, pageIndex);

        /**
         * ***************Imprimir Referencia Sumario*****************
         */
        imprimirReferencias(g2, pageIndex);

        return Printable.PAGE_EXISTS;
    } //end method : print

    /**
     * Método de impressao das linhas do corpo
     *
     * @param g - Graphics2D g
     * @param pagina - int indice pagina
     */
    private void imprimirLinhas(Graphics2D g, int pagina)
    {
        // The grid is drawn only when parametrosLinhasCorpo was configured and enabled.
        if (lc != null && lc.isHabilitar())
        {
            double inicio = margemSuperior + this.alturaCabecalho;
            // The grid's lower limit, measured from the printable height minus the top margin, the
            // footer and the shown summary.
            double alturaMaximaLinha = alturaAreaImpressao - (margemSuperior + this.alturaRodape + (this.exibirSumario ? this.alturaSumario : 0)); // Não tirar margens
            double maximo = alturaMaximaLinha;
            ArrayList<Integer> posicoes = new ArrayList();
            /**
             * ***************Calculando altura do Resultado*****************
             */
            ResultadoNaPagina[] res = resPorPagina.get(pagina);
            // Finds the bottom of the page content. Example: body top 150, results 200 and 100
            // high, gap 10, no exam footers and a summary of 50 give 150+210+110+50 = 520.
            double alturaTotalResultado = inicio;

            for (int i = 0; i < res.length; i++)
            {
                alturaTotalResultado += (ImpressaoUtil.alturaResultado(res[i].getResultado())
                        + distanciaExames + ((this.exibirRodapeExame ? this.alturaRodapeExame : 0)));
            }

            if (this.exibirSumario)
            {
                alturaTotalResultado += this.alturaSumario;
            }

            // With Intervalo, horizontal lines are placed every linhasX pixels from the body top
            // down to the limit. With acompanharResultado, they stop below the content bottom.
            if (lc.getTipoLinhaX().equals("Intervalo") && (Funcoes.isNumeric(lc.getLinhasX())))
            {
                for (int i = alturaCabecalho + margemSuperior; (i <= maximo); i += Integer.parseInt(lc.getLinhasX()))
                {
                    if (lc.isAcompanharResultado() && i > alturaTotalResultado)
                    {
                        break;
                    }

                    posicoes.add(i);
                }
            }
            else if (lc.getTipoLinhaX().equals("Fixo") && !Funcoes.textoVazio(lc.getLinhasX()))
            {
                String[] tmp = lc.getLinhasX().split(",");

                for (String s : tmp)
                {
                    if (Funcoes.isNumeric(s.trim()) && Integer.parseInt(s.trim()) > -1)
                    {
                        posicoes.add((Integer.parseInt(s.trim()) + alturaCabecalho + margemSuperior));
                    }
                }
            }

            int maiorPosicaoX = 0;

            for (int y : posicoes)
            {
                // Clips to a 2-pixel strip at the line's row, so only that row is drawn.
                g.setColor(lc.getCor());

                // recorta a área onde se quer desenhar
                g.setClip(margemEsquerda, y, margemEsquerda + larguraAreaImpressao, 2);
                // desenha a linha
                g.drawLine(margemEsquerda, y, larguraAreaImpressao, y);

                // Keeps the lowest horizontal line so the vertical lines can end there.
                if (y > maiorPosicaoX)
                {
                    maiorPosicaoX = y;
                }
            }

            posicoes.clear();

            // Vertical lines follow the same two modes across the width. Interval mode needs a
            // step above 0; fixed offsets are added to the left margin.
            if (lc.getTipoLinhaY().equals("Intervalo") && (Funcoes.isNumeric(lc.getLinhasY())) && Integer.parseInt(lc.getLinhasY()) > 0)
            {
                for (int i = margemEsquerda; (i <= larguraAreaImpressao); i += Integer.parseInt(lc.getLinhasY()))
                {
                    posicoes.add(i);
                }
            }
            else if (lc.getTipoLinhaY().equals("Fixo") && !Funcoes.textoVazio(lc.getLinhasY()))
            {
                String[] tmp = lc.getLinhasY().split(",");

                for (String s : tmp)
                {
                    if (Funcoes.isNumeric(s.trim()) && Integer.parseInt(s.trim()) > -1)
                    {
                        posicoes.add((Integer.parseInt(s.trim()) + margemEsquerda));
                    }
                }
            }

            inicio = margemEsquerda;

            maximo = larguraAreaImpressao;

            // Não ultrapassar o mínimo da última linha horizontal desenhada
            if (alturaMaximaLinha > maiorPosicaoX && lc.getTipoLinhaX().equals("Intervalo"))
            {
                alturaMaximaLinha = maiorPosicaoX;
            }

            for (int x : posicoes)
            {
                // Vertical lines end at the content bottom when acompanharResultado is set, and at
                // the grid limit otherwise.
                g.setColor(lc.getCor());

                // recorta a área onde se quer desenhar
                g.setClip(x, margemSuperior + alturaCabecalho, 2, margemSuperior + alturaCabecalho + (int) alturaMaximaLinha);
                // desenha a linha
                g.drawLine(x, margemSuperior + alturaCabecalho, x, (lc.isAcompanharResultado() ? (int) alturaTotalResultado : (int) alturaMaximaLinha));
            }
        }
    }

    /**
     * Método de impressão da area que não é utilizada no corpo do laudo
     *
     * @param g - Graphics2D g
     * @param pagina - int indice pagina
     */
    private void imprimirAreaNaoUtilizada(Graphics2D g, int pagina)
    {
        final int ESPACO_MINIMO = 5; // 5 px de distância após o início do corpo

        /**
         * ***************Area não utilizada do corpo do laudo*****************
         */
        if (areaLivre != null && areaLivre.preencher)
        {
            double x = margemEsquerda;
            double y = margemSuperior + alturaCabecalho;
            ResultadoNaPagina[] res = resPorPagina.get(pagina);
            // The free area starts 5 pixels below the sum of the result heights, gaps, exam
            // footers and the shown summary.
            double inicio = y + ESPACO_MINIMO;

            for (int i = 0; i < res.length; i++)
            {
                inicio += (ImpressaoUtil.alturaResultado(res[i].getResultado()) + distanciaExames + ((this.exibirRodapeExame ? this.alturaRodapeExame : 0)));
            }

            if (this.exibirSumario)
            {
                inicio += this.alturaSumario;
            }

            // "cor" fills a single rectangle with the configured color.
            if (areaLivre.tipo.equals("cor"))
            {
                g.setColor(areaLivre.getCor());

                // Aqui será um retângulo preenchido
                g.fillRect((int) x, (int) inicio, larguraAreaImpressao - margemEsquerda, (int) (alturaAreaImpressao - inicio - alturaRodape));
            }
            else if (areaLivre.tipo.equals("texto"))
            {
                String texto = areaLivre.getTexto();
                Font fonte = areaLivre.getFonteMensagem();

                // "texto" repeats the message in steps of the line height plus 2 pixels, for as
                // long as a whole step fits. Example: 300 pixels of space with a 14-pixel line
                // gives 18 lines. A null font paints nothing.
                if (fonte != null)
                {
                    LineMetrics metrica = fonte.getLineMetrics(texto, g.getFontRenderContext());

                    // Imprimir texto desde que tenha espaço para imprimir
                    int alturaTotal = (int) (alturaAreaImpressao - alturaRodape - inicio); // Não altera o valor original

                    g.setFont(fonte);

                    int posicaoTexto = (int) (inicio); // Posicionar texto no início da área livre

                    while (alturaTotal >= (metrica.getHeight() + 2))
                    {
                        // drawString places the baseline at posicaoTexto, so the first line's
                        // ascent rises above the start of the free area.
                        g.drawString(texto, (int) x, posicaoTexto);

                        posicaoTexto += (metrica.getHeight() + 2);

                        alturaTotal -= (metrica.getHeight() + 2);
                    }

                } //end if

            } //end if

        } //end if

    }

    // Prepara a impressão dos resultados na página
    public void prepararImpressao()
    {
        ArrayList<ResultadoNaPagina> pag = new ArrayList<ResultadoNaPagina>();
        ArrayList<ExameMaterialPagina> exm = new ArrayList<ExameMaterialPagina>();
        ArrayList<Map<String, String>> ass = new ArrayList<Map<String, String>>();
        ArrayList<String> ref = new ArrayList<String>();
        ArrayList<String> set = new ArrayList<String>();
        ArrayList<String> soa = new ArrayList<String>();
        ArrayList<String> coa = new ArrayList<String>();
        ArrayList<Boolean> inm = new ArrayList<Boolean>();

        // Body height available for results. Each new page starts with this much free height.
        int altura = alturaAreaImpressao - alturaCabecalho - alturaRodape - (this.exibirSumario ? this.alturaSumario : 0);

        quantidadePaginas = 0;
        quantidadePaginasInmetro = 0;
        quantidadePaginasNaoCertificados = 0;
        resPorPagina.clear();
        assPorPagina.clear();
        exmPorPagina.clear();
        soaPorPagina.clear();
        coaPorPagina.clear();
        setPorPagina.clear();
        refPorPagina.clear();
        inmetroPorPagina.clear();

        //Itera sobre os resultados recebidos, para que seja dividido entre páginas
        Iterator<Map<String, String>[]> assItr = assinaturas.iterator();
        Iterator<ExameMaterialPagina[]> exmItr = exames.iterator();
        Iterator<String[]> refItr = referencias.iterator();
        Iterator<String[]> setItr = setores.iterator();
        Iterator<String[]> soaItr = soas.iterator();
        Iterator<String[]> coaItr = coas.iterator();
        Iterator<Boolean[]> inmetroItr = inmetros.iterator();
        Iterator<String[]> itr = resultados.iterator();

        while (itr.hasNext() && assItr.hasNext() && exmItr.hasNext() && refItr.hasNext()
                && soaItr.hasNext() && coaItr.hasNext() && setItr.hasNext())
        {
            String[] res = itr.next(); // XML
            ExameMaterialPagina[] exms = exmItr.next();
            Map<String, String>[] assRes = assItr.next(); //assinaturas
            String[] refs = refItr.next();
            String[] setsRes = setItr.next();
            String[] soasRes = soaItr.next();
            String[] coasRes = coaItr.next();
            Boolean[] inmetroRes = null;

            // inmetros can be shorter than the other lists because null flags are not stored. A
            // batch without flags leaves inmetroRes null and counts as non-certified.
            if (inmetroItr != null && inmetroItr.hasNext())
            {
                inmetroRes = inmetroItr.next();
            }

            int alturaLivre = altura;

            pag.clear();
            ass.clear();
            exm.clear();
            ref.clear();
            soa.clear();
            coa.clear();
            set.clear();
            inm.clear();

            // Counts the page that this batch opens. It is certified when any of the batch's flags
            // is true.
            quantidadePaginas++;

            if (!Funcoes.objectIsNull(inmetroRes) && ArraysUtil.contem(inmetroRes, true))
            {
                quantidadePaginasInmetro++;
            } //end if
            else
            {
                quantidadePaginasNaoCertificados++;
            }

            boolean separouInmetro = false; // A separação dos resultados não inmetro é feita apenas uma vez

            for (int i = 0; i < res.length && i < assRes.length; i++)
            {
                String versaoXML = StringUtil.getValor(res[i], "versao");
                boolean reposicionarComponentesPorPagina = true; // Padrão true; false -> o próximo resultado vai para uma nova página

                // For XML version "1.0", or a blank reposicionarComponentes tag, the result keeps
                // flowing. Otherwise the tag decides.
                if (!this.sempreReposicionarEntrePaginas)
                {
                    if (!versaoXML.equals("1.0")
                            && StringUtil.getValor(res[i], "reposicionarComponentes").trim().length() != 0)
                    {
                        reposicionarComponentesPorPagina = StringUtil.getBoolean(res[i], "reposicionarComponentes");
                    } //end if
                } //end if

                String[] resultadoPorPagina =
                {
                    res[i]
                }; //tag pagina ({})

                // A result whose components span several page tags becomes one string per page,
                // each with the other pages' components removed. It is then placed piece by piece.
                int qtdePaginasResultado = ImpressaoUtil.contaPaginasResultado(res[i]);

                if (qtdePaginasResultado > 1)
                { //Divide o resultado em várias páginas afim de capturar os componentes posicionados em cada página
                    resultadoPorPagina = new String[qtdePaginasResultado];

                    for (int p = 1; p <= qtdePaginasResultado; p++)
                    {
                        resultadoPorPagina[p - 1] = ImpressaoUtil.removerComponentesOutraPagina(res[i], p);
                    } //end for
                } //end if

                for (int j = 0; j < resultadoPorPagina.length; j++)
                {
                    String resTmp = resultadoPorPagina[j];
                    // Clamps the exam index, so a single placeholder exam serves every result in
                    // the batch.
                    ExameMaterialPagina exmTmp = exms[Math.min(i, exms.length - 1)];
                    // A short, null or missing reference, SOA, COA or sector array yields an empty
                    // string, so the dedup lists never hold null.
                    String refTmp = (refs != null && ((i < refs.length) && refs[i] != null)) ? refs[i] : ""; // define referências
                    String soaTmp = (soasRes != null && ((i < soasRes.length) && soasRes[i] != null)) ? soasRes[i] : "";
                    String coaTmp = (coasRes != null && ((i < coasRes.length) && coasRes[i] != null)) ? coasRes[i] : "";
                    String setTmp = (setsRes != null && ((i < setsRes.length) && setsRes[i] != null)) ? setsRes[i] : "";
                    Boolean inmetroTmp = false;

                    // Per-result flags are used only when their count matches the results.
                    // Otherwise every result in the batch is treated as non-certified.
                    if (inmetroRes != null && inmetroRes.length == res.length)
                    {
                        inmetroTmp = inmetroRes[i];
                    }

                    // Includes the exam footer but not the gap. The gap is subtracted only after
                    // the result is placed.
                    int alturaRes = ImpressaoUtil.alturaResultado(resTmp) //resultado atual
                            + (this.exibirRodapeExame ? this.alturaRodapeExame : 0);

                    // Se chegou nos resultados não inmetro (após os inmetro), limpar a página, independente da altura restante
                    if (!inmetroTmp && quantidadePaginasInmetro > 0 && !separouInmetro)
                    {
                        separouInmetro = true;

                        if (i > 0)
                        { // Caso não seja o primeiro exame
                            alturaLivre = 0;
                        } //end if

                    } //end if

                    // This loop runs while the result does not fit the free height. If the current
                    // page has nothing on it yet, the result is cut at the free height, the first
                    // part closes this page, and the remainder keeps looping. Otherwise the
                    // current page is closed unchanged and the whole result retries on a fresh
                    // page. quantidadePaginas is raised here for the page about to open, since the
                    // page being closed was already counted. With no height for results (a layout
                    // without page settings) nothing can be cut: the result takes a page of its own.
                    while (alturaRes > alturaLivre && (altura > 0 || pag.size() > 0))
                    { //Adiciona quebra de página

                        if (inmetroTmp)
                        {
                            quantidadePaginasInmetro++;
                        } //end if
                        else
                        {
                            // For non-certified results the free height is restored before any
                            // cut, so a zero set by the separation step above never reaches
                            // divideResultado as the cut height.
                            alturaLivre = altura;

                            quantidadePaginasNaoCertificados++;
                        }

                        quantidadePaginas++;

                        if (pag.size() == 0)
                        { //Página sem resultados, e de tamanho maior que a folha

                            // divideResultado returns the part that fits alturaLivre followed by
                            // the remainder. divideResultadoRtf may re-split when the cut falls in
                            // an RTF image component.
                            String[] divisao = ImpressaoUtil.divideResultado(resTmp, alturaLivre);

                            divisao = ImpressaoUtil.divideResultadoRtf(resTmp, alturaLivre, divisao); // Pode ser um componente imagem de Rtf

                            pag.add(new ResultadoNaPagina(divisao[0], exmTmp.getTabelaDados(), (j == resultadoPorPagina.length - 1)));

                            ass.add(assRes[i]);

                            // Every dedup list compares by equals, so two exams with the same
                            // reference text show it once per page. Example: references "X" and
                            // "X" on one page give ["X"].
                            if (!exm.contains(exmTmp))
                            {
                                exm.add(exmTmp);
                            } //end if

                            if (!ref.contains(refTmp))
                            {
                                ref.add(refTmp);
                            }

                            if (!soa.contains(soaTmp))
                            {
                                soa.add(soaTmp);
                            }

                            if (!coa.contains(coaTmp))
                            {
                                coa.add(coaTmp);
                            }

                            if (!set.contains(setTmp))
                            {
                                set.add(setTmp);
                            }

                            if (!inm.contains(inmetroTmp))
                            {
                                inm.add(inmetroTmp);
                            }

                            resTmp = divisao[1];
                            // The remainder's height is recomputed from its XML alone, so it no
                            // longer includes the exam footer height.
                            alturaRes = ImpressaoUtil.alturaResultado(resTmp);
                        } //end if

                        ArrayList<ExameMaterialPagina> emp = new ArrayList();

                        for (ExameMaterialPagina e : exm)
                        {
                            emp.add(e);
                        }

                        // Closes the current page by snapshotting every accumulator into the
                        // per-page lists.
                        resPorPagina.add(pag.toArray(new ResultadoNaPagina[pag.size()]));
                        assPorPagina.add(ass.toArray(new Map[ass.size()]));
                        exmPorPagina.add(exm.toArray(new ExameMaterialPagina[exm.size()]));
                        refPorPagina.add(ref.toArray(new String[ref.size()]));
                        coaPorPagina.add(coa.toArray(new String[coa.size()]));
                        soaPorPagina.add(soa.toArray(new String[soa.size()]));
                        setPorPagina.add(set.toArray(new String[set.size()]));

                        // A page counts as certified when any result placed on it is certified.
                        Boolean inme = false;

                        for (Boolean b : inm)
                        {
                            if (b)
                            {
                                inme = b;

                                break;
                            } //end if

                        }

                        inmetroPorPagina.add(inme);

                        // Resets the accumulators for the page that quantidadePaginas already
                        // counted above.
                        alturaLivre = altura;
                        pag.clear();
                        ass.clear();
                        exm.clear();
                        ref.clear();
                        soa.clear();
                        coa.clear();
                        set.clear();
                        inm.clear();
                    }

                    // Places the result, or its uncut remainder, on the current page. The last
                    // piece of a multi-page result is marked as the exam's last page, which is
                    // where the exam footer is painted.
                    pag.add(new ResultadoNaPagina(resTmp, exmTmp.getTabelaDados(), (j == resultadoPorPagina.length - 1)));

                    ass.add(assRes[i]);

                    if (!exm.contains(exmTmp))
                    {
                        exm.add(exmTmp);
                    } //end if

                    if (!ref.contains(refTmp))
                    {
                        ref.add(refTmp);
                    } //end if

                    if (!coa.contains(coaTmp))
                    {
                        coa.add(coaTmp);
                    } //end if

                    if (!soa.contains(soaTmp))
                    {
                        soa.add(soaTmp);
                    } //end if

                    if (!set.contains(setTmp))
                    {
                        set.add(setTmp);
                    } //end if

                    if (!inm.contains(inmetroTmp))
                    {
                        inm.add(inmetroTmp);
                    }

                    // When the result asks not to keep flowing, the free height drops to 0 so the
                    // next result starts a page. Otherwise its height and the gap are used up.
                    // Example: 700 free, result 300, gap 10 leaves 390.
                    if (!versaoXML.equals("1.0") && !reposicionarComponentesPorPagina)
                    {
                        alturaLivre = 0;
                    }
                    else
                    {
                        alturaLivre -= (alturaRes + distanciaExames);
                    }

                } //end for

            } //end for

            // Closes the batch's last open page. An empty result array still produces one blank
            // page, because the batch's page was counted above.
            resPorPagina.add(pag.toArray(new ResultadoNaPagina[pag.size()]));
            assPorPagina.add(ass.toArray(new Map[ass.size()]));
            exmPorPagina.add(exm.toArray(new ExameMaterialPagina[exm.size()]));
            refPorPagina.add(ref.toArray(new String[ref.size()]));
            coaPorPagina.add(coa.toArray(new String[coa.size()]));
            soaPorPagina.add(soa.toArray(new String[soa.size()]));
            setPorPagina.add(set.toArray(new String[set.size()]));

            Boolean inme = false;

            for (Boolean b : inm)
            {
                if (b)
                {
                    inme = b;

                    break;
                } //end if

            }

            inmetroPorPagina.add(inme);

        } //end while

    }

    /**
     * @return the cabecalho
     */
    public List<Component> getComponentesCabecalho()
    {
        return cabecalho;
    } //end method : getComponentesCabecalho

    /**
     * Método get.
     *
     * @return List<Component> - componentesRodape
     */
    public List<Component> getComponentesRodape()
    {
        return rodape;
    }

    /**
     * Método get.
     *
     * @return List<Component> - componentesRodapeExame
     */
    public List<Component> getComponentesRodapeExame()
    {
        return rodapeExame;
    }

    /**
     * Método get.
     *
     * @return List<Component> - componentesSumario
     */
    public List<Component> getComponentesSumario()
    {
        return sumario;
    }

    /**
     * Valid only after prepararImpressao. An index outside the page count throws
     * IndexOutOfBoundsException from List.get.
     */
    public ResultadoNaPagina[] getResultadoNaPagina(int indexPagina)
    {
        return this.resPorPagina.get(indexPagina);
    }

    public List<String[]> getResultados()
    {
        return this.resultados;
    }

    /**
     * Método get.
     *
     * @return boolean - exibirRodapeExame
     */
    public boolean exibirRodapeExame()
    {
        return exibirRodapeExame;
    }

    /**
     * Método get.
     *
     * @return boolean - exibirSumario
     */
    public boolean exibirSumario()
    {
        return exibirSumario;
    }

    // Altura do Cabecalho está sendo passado no xml do configurador
    private void imprimirCabecalhoRodape(Graphics2D g, int indice)
    { // indice (número da página)

        // The header is painted from the top-left margin corner.
        Point2D ref = new Point2D.Double(margemEsquerda,
                margemSuperior);

        ImpressaoUtil.pintarCabecalho(g,
                ImpressaoUtil.getComponentesImpressao(this.cabecalho, this.considerarPDF), ref);

        // Imprimir assinatura no Rodapé
        ref = new Point2D.Double(margemEsquerda, margemSuperior + alturaAreaImpressao - this.alturaRodape);

        imprimirAssinaturas(g, this.assinaturaRodape, new Rectangle2D.Double(ref.getX(),
                ref.getY(), larguraAreaImpressao, alturaRodape), indice, ASSINATURA_RODAPE);

        ImpressaoUtil.pintarCabecalho(g,
                ImpressaoUtil.getComponentesImpressao(this.rodape, this.considerarPDF), ref);
    }

    /**
     * Método get.
     *
     * @return ParametrosAssinatura - assinaturaRodape
     */
    public ParametrosAssinatura getAssinaturaRodape()
    {
        return assinaturaRodape;
    }

    private void imprimirCorpoSumario(Graphics2D g, int indice)
    { // indice (número da página)
        // Pages outside the computed range paint no body or summary.
        if (indice < resPorPagina.size())
        {
            // ResultadoNaPagina: lista de resultados exibidos na página
            ResultadoNaPagina[] res = resPorPagina.get(indice);
            Map<String, String>[] ass = assPorPagina.get(indice); //mapeamento da assinatura de cada resultado
            String[] ref = refPorPagina.get(indice);
            double x = margemEsquerda;
            double y = (margemSuperior + this.alturaCabecalho);

            //Pintar sumario e assinatura do sumario abaixo dos resultados
            if (this.exibirSumario)
            {
                // Places the summary under the results. Example: body top 150, results 200 and
                // 100, gap 10, no exam footers give 150 + 10 + 300 = 460, with one gap fewer than
                // the number of results.
                double ySumario = y + distanciaExames * (res.length > 0 ? res.length - 1 : 0);

                for (int i = 0; i < res.length; i++)
                {
                    ySumario += (ImpressaoUtil.alturaResultado(res[i].getResultado())
                            + ((this.exibirRodapeExame) ? (this.alturaRodapeExame) : 0));
                }

                // Imprimir assinatura do Sumário
                imprimirAssinaturas(g, this.assinaturaSumario, new Rectangle2D.Double(x, ySumario, larguraAreaImpressao, alturaSumario),
                        indice, ASSINATURA_SUMARIO);

                ImpressaoUtil.pintar(g,
                        ImpressaoUtil.getComponentesImpressao(this.sumario, this.considerarPDF),
                        new Point2D.Double(x, ySumario));
            } //end if

            // Paints each result at the running y with that result's own signature map. y then
            // advances by the result height, the exam footer when it is painted, and the gap.
            for (int i = 0; i < res.length && i < ass.length; i++)
            {
                int alturaResultado = ImpressaoUtil.alturaResultado(res[i].getResultado());
                //Pintar lista de resultados
                ImpressaoUtil.pintar(g,
                        ImpressaoUtil.getComponentesImpressao(res[i].getResultado(), ass[i], this.considerarPDF),
                        new Point2D.Double(x, y));

                y += alturaResultado;

                // The exam footer is painted only under an exam's last page piece. Its components
                // are rebuilt from XML with the result's own symbol table, so values from one exam
                // do not carry into the next.
                if (this.exibirRodapeExame && res[i].isUltimaPaginaExame())
                {
                    // itens do rodape do exame
                    carregarItensParaArrayList(xmlRodapeExame, rodapeExame, res[i].getTabelaSimbolos());

                    for (Component c : rodapeExame)
                    {
                        if (c instanceof ExpressaoDigitacao)
                        {
                            ((ExpressaoDigitacao) c).setTabelaSimbolos(res[i].getTabelaSimbolos());
                            ((ExpressaoDigitacao) c).executar();
                        }
                        else if (c instanceof DadosDigitacao)
                        {
                            DadosDigitacao dados = ((DadosDigitacao) c);

                            if (res[i] != null && res[i].getTabelaSimbolos() != null && dados.getCampoBanco() != null)
                            {
                                dados.setValor(res[i].getTabelaSimbolos().getValor(dados.getCampoBanco()));
                            }

                        }
                        else if (c instanceof CodigoBarrasDigitacao)
                        {
                            CodigoBarrasDigitacao barra = ((CodigoBarrasDigitacao) c);

                            barra.setValor(res[i].getTabelaSimbolos().getValor(barra.getCampoBanco()));
                        }
                        else if (c instanceof ImagemDigitacao)
                        {
                            ((ImagemDigitacao) c).setTabelaSimbolos(this.tabelaSimbolo);
                            ((ImagemDigitacao) c).executar();
                        }
                    }

                    ImpressaoUtil.pintar(g,
                            ImpressaoUtil.getComponentesImpressao(this.rodapeExame, this.considerarPDF),
                            new Point2D.Double(x, y));

                    y += this.alturaRodapeExame;
                }

                // The gap is added after every result, the last one included.
                y += distanciaExames;

            }
        }
    }

    private void imprimirReferencias(Graphics2D g, int indice)
    { // indice (número da página)
        if (indice < resPorPagina.size())
        {
            ResultadoNaPagina[] res = resPorPagina.get(indice);
            String[] ref = refPorPagina.get(indice); // referências da página
            double x = margemEsquerda;
            double y = margemSuperior + this.alturaCabecalho;

            // References are painted only with both the summary and exibirReferenciaSumario
            // enabled.
            if (this.exibirSumario)
            {
                // Here every result except the last adds its gap plus exam footer, and the result
                // heights are added below.
                double ySumario = y + (distanciaExames + (exibirRodapeExame ? alturaRodapeExame : 0)) * (res.length > 0 ? res.length - 1 : 0);

                for (int i = 0; i < res.length; i++)
                {
                    ySumario += ImpressaoUtil.alturaResultado(res[i].getResultado()); //define a altura do resultado impresso
                }

                if (this.exibirReferenciaSumario)
                {
                    // Acrescentando uma lista de referencia à altura máxima da referência
                    int alturaRestante = this.alturaReferencia;
                    // Reference lines start posicaoReferencia pixels below the computed summary
                    // top. Each drawn line moves down by the font's line height first.
                    float yReferencia = (float) (ySumario + this.posicaoReferencia);

                    ArrayList<ComponenteImpressao> refs = new ArrayList<ComponenteImpressao>();

                    for (int indiceRef = 0; indiceRef < ref.length; indiceRef++)
                    {
                        String r = ref[indiceRef];
                        // Splits on the newline that print used to join this page's references,
                        // then wraps each line to the width.
                        String[] linhas = r.split("\n");

                        for (int indiceLinha = 0; indiceLinha < linhas.length; indiceLinha++)
                        {
                            String linhaOriginal = linhas[indiceLinha];

                            String[] quebra = quebraLinha(g, linhaOriginal);

                            for (int indiceQuebra = 0; indiceQuebra < quebra.length; indiceQuebra++)
                            {
                                String linha = quebra[indiceQuebra];
                                LineMetrics metrica = fonteReferencia.getLineMetrics(linha, g.getFontRenderContext());
                                // nota: a altura do caracter e igual para todos os carecteres em uma determinada fonte

                                FontMetrics fonteMetrica = g.getFontMetrics(fonteReferencia);
                                fonteReferencia.getMaxCharBounds(g.getFontRenderContext());

                                // Each line consumes its height from the alturaReferencia budget,
                                // and lines that would leave it at zero or below are dropped.
                                // Example: budget 40 and height 15 allow two lines (25, then 10,
                                // then -5).
                                alturaRestante -= metrica.getHeight(); // Desconta a altura da linha da altura restante

                                if (alturaRestante > 0)
                                {
                                    g.setFont(fonteReferencia);

                                    yReferencia += metrica.getHeight(); // Posiciona o texto sem cortar a metade de cima ou de baixo

                                    int xReferencia = (int) x;
                                    int comprimentoLinha = fonteMetrica.stringWidth(linha);

                                    // 4 = alinhar à direita
                                    if (this.alinhamentoReferencia == 4)
                                    {
                                        xReferencia = larguraAreaImpressao - comprimentoLinha;
                                    } //end if

                                    // 0 = centralizar
                                    else if (this.alinhamentoReferencia == 0)
                                    {
                                        xReferencia = margemEsquerda + (larguraAreaImpressao - comprimentoLinha) / 2;
                                    } //end if

                                    TextoEstatico te = new TextoEstatico();

                                    te.setText(linha);
                                    // Names are unique for each reference, source line and wrapped
                                    // piece.
                                    te.setName("ref_" + String.valueOf(indiceRef) + "_" + String.valueOf(indiceLinha) + "_" + String.valueOf(indiceQuebra));
                                    te.setDimensoes((int) x, (int) yReferencia, comprimentoLinha, fonteMetrica.getHeight() + 2);
                                    te.setOpaque(false);
                                    te.setBackground(g.getBackground());
                                    te.setForeground(g.getColor());
                                    te.setText(linha);
                                    te.setFont(fonteReferencia);
                                    te.setImprimir(true);
                                    te.setHorizontalAlignment(this.alinhamentoReferencia);

                                    refs.add(te);
                                } //end if

                            } //end for (linhas quebradas)
                        } //end for (linha dentro da mesma referência: /r, /n)

                    } //end for

                    // The origin's y is 0 because each line already stores its absolute y.
                    ImpressaoUtil.pintar(g, refs, new Point2D.Double(x, 0));

                } //end if

            } //end if

        } //end if

    } //end method : imprimirReferencias

    /**
     * Wraps a reference line word by word, splitting on single spaces. Wrapping starts only when
     * the full line is wider than the printable width, and pieces are then filled up to that width
     * minus both margins. With no reference font, the line is returned unchanged.
     */
    private String[] quebraLinha(Graphics2D g, String linha)
    {
        if (this.fonteReferencia != null)
        {
            FontMetrics metrica = g.getFontMetrics(this.fonteReferencia);

            if (metrica.stringWidth(linha) > larguraAreaImpressao)
            {
                String[] espacos = linha.split(" ");
                int total = 0;
                StringBuilder buf = new StringBuilder();
                ArrayList<String> novaLinha = new ArrayList<String>();

                for (String e : espacos)
                {
                    // The width that is checked includes a joining space whenever the line already
                    // holds words.
                    String tmp = e + (buf.length() > 0 ? " " : "");

                    if ((total + metrica.stringWidth(tmp)) <= (larguraAreaImpressao - margemEsquerda - margemDireita))
                    {
                        buf.append(buf.length() > 0 ? " " : "").append(e);

                        total += metrica.stringWidth(tmp);
                    } //end if
                    else
                    {
                        total = metrica.stringWidth(tmp);

                        novaLinha.add(buf.toString());

                        buf.setLength(0);
                        buf.append(e);
                    } //end else

                } //end for

                if (buf.length() > 0)
                {
                    novaLinha.add(buf.toString());
                } //end if

                return novaLinha.toArray(new String[novaLinha.size()]);

            } //end if

        } //end if

        return new String[]
                {
                    linha
                };
    } //end method : quebraLinha

    private void imprimirAssinaturas(Graphics2D g, ParametrosAssinatura param, Rectangle2D rec, int indice, int local)
    {
        // Paints a block's signature images only when its parameters say to show them. Values come
        // from the page's signature maps, at most getQuantidade results are read, and each value
        // is loaded as an image scaled to the configured height. The regular and electronic
        // signatures share the duplicate list and the total width.
        if (param != null && param.exibir())
        {
            ArrayList<String> tmp = new ArrayList<String>();
            ArrayList<ComponenteImpressao> comps = new ArrayList<ComponenteImpressao>();
            ArrayList<ComponenteImpressao> compsEletronica = new ArrayList<ComponenteImpressao>(); // Assinatura eletrônica
            Map<String, String>[] ass = assPorPagina.get(indice);
            String str = null;
            boolean ok = true;
            double width = 0;

            for (int i = 0; i < ass.length && i < param.getQuantidade() && ok; i++)
            {
                CampoAssinaturaLaudo campoAssinatura = param.getCampoBanco();

                // A digital technical-signature field is used only when generating a PDF with the
                // matching certificate, and then the document is marked for digital signing.
                // Otherwise the field falls back to USUARIO_CONFERENCIA.
                if (campoAssinatura == CampoAssinaturaLaudo.RESPONSAVEL_TECNICO_DIGITAL
                        || campoAssinatura == CampoAssinaturaLaudo.RESPONSAVEL_TECNICO_SUBSTITUTO_DIGITAL)
                {
                    if (this.isGerarPDF && (
                            (campoAssinatura == CampoAssinaturaLaudo.RESPONSAVEL_TECNICO_DIGITAL && this.temCertificadoRT)
                            || (campoAssinatura == CampoAssinaturaLaudo.RESPONSAVEL_TECNICO_SUBSTITUTO_DIGITAL && this.temCertificadoRTSub)))
                    {
                        this.setAssinarDigitalmente(true);
                        this.setTipoAssinaturaDigital(campoAssinatura);
                    }
                    else
                    {
                        campoAssinatura = CampoAssinaturaLaudo.USUARIO_CONFERENCIA;
                    }
                }

                String idParaXML = campoAssinatura.getIdParaXML();
                // O ID pode combinar vários campos separados por '+'
                String[] camposParaXML =
                {
                    idParaXML
                };

                // An id is split on '+' only when the '+' is not its first character. Each part is
                // looked up as a separate map key.
                if (idParaXML.indexOf("+") > 0)
                {
                    camposParaXML = idParaXML.split("\\+");
                }

                for (String campoXML : camposParaXML)
                {
                    // Missing or empty values are skipped. A value already placed is not repeated,
                    // so the same signer on two results appears once.
                    if (ass[i] != null && (str = (ass[i].get(campoXML) == null)
                            ? ("") : ass[i].get(campoXML)).length() > 0)
                    {
                        //Se assinatura já posicionada, não reposicionar
                        if (str != null && tmp.contains(str))
                        {
                            continue; // pula assinaturas já existentes
                        }

                        AssinaturaImpressao comp = new AssinaturaImpressao();

                        comp.setImagem(str);
                        comp.setEstender(true);

                        comp.setAlturaProporcional(param.getAltura());

                        // A signature is added only while the running width still fits the
                        // rectangle. If the last check for a result fails, ok is false and no
                        // further results are read.
                        if (ok = ((width + comp.getWidth()) <= rec.getWidth()))
                        { //Se assinaturas causarem cortes, não imprimí-las
                            comps.add(comp);
                            tmp.add(str);
                            width += comp.getWidth();
                        }

                    }

                }

                // Carregar assinatura eletrônica, caso também esteja marcada
                if (param.isImprimirAssinaturaEletronica() && param.getAssinaturaEletronica() != null)
                {
                    campoAssinatura = param.getAssinaturaEletronica();
                    String idParaXMLEletronica = campoAssinatura.getIdParaXML();
                    // O ID pode combinar vários campos separados por '+'
                    String[] camposParaXMLEletronica =
                    {
                        idParaXMLEletronica
                    };

                    if (idParaXMLEletronica.indexOf("+") > 0)
                    {
                        camposParaXMLEletronica = idParaXMLEletronica.split("\\+");
                    }

                    for (String campoXML : camposParaXMLEletronica)
                    {
                        if (ass[i] != null && (str = (ass[i].get(campoXML) == null)
                                ? ("") : ass[i].get(campoXML)).length() > 0)
                        {
                            //Se assinatura já posicionada, não reposicionar
                            if (str != null && tmp.contains(str))
                            {
                                continue; // pula assinaturas já existentes
                            }

                            AssinaturaImpressao comp = new AssinaturaImpressao();

                            comp.setImagem(str);
                            comp.setEstender(true);

                            comp.setAlturaProporcional(param.getAltura());

                            if (ok = ((width + comp.getWidth()) <= rec.getWidth()))
                            { //Se assinaturas causarem cortes, não imprimí-las
                                compsEletronica.add(comp);
                                tmp.add(str);
                                width += comp.getWidth();
                            }	//end if

                        }	//end if

                    }	//end for

                }	//end if

            }	//end for

            // Starting x without digital signing: code 0 centers, 4 aligns right, anything else
            // starts at 0. Example: a 500-wide rectangle holding 200 of signatures centers at 150.
            // With digital signing, codes 0 and 4 start at 0 and others at 500 - 200.
            double y = 0;
            // Alinhamento: 0 = centro, 4 = direita
            double x = (this.isAssinarDigitalmente ? (param.getAlinhamento() == 0 ? 0 :
                    (param.getAlinhamento() == 4 ? 0 : rec.getWidth() - width)) : (param.getAlinhamento() == 0
                    ? (rec.getWidth() - width) / 2.0 :
                    (param.getAlinhamento() == 4 ? rec.getWidth() - width : 0)));

            for (ComponenteImpressao comp : comps)
            {
                AssinaturaImpressao imp = (AssinaturaImpressao) comp;

                // In the footer, tipo 0 with posicao 11 uses the absolute offset when it lies
                // inside the rectangle. Posicao 1 uses 0, or the negative image height when tipo
                // is not 0. Every other case aligns the image to the bottom of the rectangle.
                if (local == ASSINATURA_RODAPE && param.getTipo() == 0 &&
                        param.getPosicao() == 11 &&
                        param.getPosicaoAbsoluto() > 0 && param.getPosicaoAbsoluto() < rec.getHeight())
                {
                    y = param.getPosicaoAbsoluto();
                } //end if
                else if (param.getPosicao() == 1)
                {
                    y = (param.getTipo() == 0 ? 0 : -imp.getHeight());
                } //end else if
                else
                {
                    y = rec.getHeight() - imp.getHeight();

                }

                // Locations are relative to the rectangle's corner, which is passed as the
                // painting origin. Signatures are laid out left to right.
                imp.setLocation((int) x, (int) y);
                x += imp.getWidth();

            }

            // Carregar assinatura eletrônica, caso também esteja marcada
            if (param.isImprimirAssinaturaEletronica() && param.getAssinaturaEletronica() != null)
            {
                double xEletronica = (param.getAlinhamento() != 0 && param.getAlinhamento() != 2 ?
                        rec.getWidth() - width : 0);

                for (ComponenteImpressao comp : compsEletronica)
                {
                    AssinaturaImpressao imp = (AssinaturaImpressao) comp;

                    if (local == ASSINATURA_RODAPE && param.getTipo() == 0 &&
                            param.getPosicao() == 11 &&
                            param.getPosicaoAbsoluto() > 0 && param.getPosicaoAbsoluto() < rec.getHeight())
                    {
                        y = param.getPosicaoAbsoluto();
                    } //end if
                    else if (param.getPosicao() == 1)
                    {
                        y = (param.getTipo() == 0 ? 0 : -imp.getHeight());
                    } //end else if
                    else
                    {
                        y = rec.getHeight() - imp.getHeight();

                    }

                    // Electronic signatures continue from the x where the regular signatures
                    // ended.
                    imp.setLocation((int) x, (int) y);
                    x += imp.getWidth();

                }

            }

            // Assinatura digital
            setPosicaoHorizontalAssinatura(param.getAlinhamento());
            setPosicaoVerticalAssinatura(param.getPosicao());
            setPosicaoVerticalAbsolutaAssinatura(param.getPosicaoAbsoluto());
            setMargemAssinaturaDigital(param.getMargemAssinaturaDigital());

            // Once digital signing is set, the regular images are not painted and only the
            // electronic ones can be. setAssinarDigitalmente is only ever called with true, so the
            // mode stays on for the rest of the document.
            if (!this.isAssinarDigitalmente)
            {
                ImpressaoUtil.pintar(g, comps, new Point2D.Double(rec.getX(), rec.getY()));
            }
            else
            {
                if (param.isImprimirAssinaturaEletronica())
                {
                    ImpressaoUtil.pintar(g, compsEletronica, new Point2D.Double(rec.getX(), rec.getY()));
                }
            }

        }

    }

    private void setPosicaoVerticalAbsolutaAssinatura(int posicaoAbsoluto)
    {
        this.posicaoVerticalAbsolutaAssinatura = posicaoAbsoluto;
    }

    private void setTipoAssinaturaDigital(CampoAssinaturaLaudo campoAssinatura)
    {
        this.campoAssinatura = campoAssinatura;
    }

    public CampoAssinaturaLaudo getTipoAssinaturaDigital()
    {
        return this.campoAssinatura;
    }

    /**
     * Método get.
     *
     * @return int - alturaAssinaturaRodape
     */
    public int getAlturaAssinaturaRodape()
    {
        // Needs the footer parameters that setCabecalhoRodape loads. Before that the field is
        // null.
        return assinaturaRodape.getAltura();
    }

    /**
     * Método get.
     *
     * @return int - alturaRodape
     */
    public int getAlturaRodape()
    {
        return alturaRodape;
    }

    private void setPosicaoVerticalAssinatura(int posicaoAssinatura)
    {
        this.posicaoAssinaturaVertical = posicaoAssinatura;
    }

    private void setPosicaoHorizontalAssinatura(int posicaoAssinatura)
    {
        this.posicaoAssinaturaHorizontal = posicaoAssinatura;
    }

    public int getPosicaoHorizontalAssinatura()
    {
        return this.posicaoAssinaturaHorizontal;
    }

    public int getPosicaoVerticalAssinatura()
    {
        return this.posicaoAssinaturaVertical;
    }

    private void executarExpressoes()
    {
        for (ExpressaoDigitacao exp : expressoes)
        {
            exp.executar();
        }

    }

    private void executarCodigosQrCode()
    {
        for (CodigoQRCodeImpressao qrcode : codigosQrCode)
        {
            qrcode.executar();
        }

    }

    /**
     * Reads the page size and margins from the properties XML. Size and margins are converted from
     * points to millimetres and then to pixels for the Paper. A page wider than it is tall becomes
     * landscape, and that branch passes the imageable area with its axes swapped relative to
     * portrait.
     */
    private void carregarAtributos(String prop)
    {
        //pagina->propriedades->dimensoes-> [largura|altura]
        String tmp = (StringUtil.getValor(prop, "dimensoes"));

        float w = valorPropriedadeMM(tmp, "largura");
        float h = valorPropriedadeMM(tmp, "altura");
        float mE = valorPropriedadeMM(prop, "margemEsquerda");
        float mD = valorPropriedadeMM(prop, "margemDireita");
        float mS = valorPropriedadeMM(prop, "margemSuperior");
        float mI = valorPropriedadeMM(prop, "margemInferior");

        if (w > h)
        {
            Paper paper = new Paper();

            paper.setSize(ScreenUtil.getPixelsDeMilimetros(w), ScreenUtil.getPixelsDeMilimetros(h));
            paper.setImageableArea(mS, mE, h - mS - mI, w - mE - mD);

            this.formatoPagina = new PageFormat();

            formatoPagina.setOrientation(PageFormat.LANDSCAPE);
            formatoPagina.setPaper(paper);
        }
        else
        {
            Paper paper = new Paper();

            paper.setSize(ScreenUtil.getPixelsDeMilimetros(w), ScreenUtil.getPixelsDeMilimetros(h));
            paper.setImageableArea(ScreenUtil.getPixelsDeMilimetros(mE), ScreenUtil.getPixelsDeMilimetros(mS),
                    ScreenUtil.getPixelsDeMilimetros(w - mE - mD), ScreenUtil.getPixelsDeMilimetros(h - mS - mI));

            this.formatoPagina = new PageFormat();

            formatoPagina.setOrientation(PageFormat.PORTRAIT);
            formatoPagina.setPaper(paper);
        }

        assinaturaSumario = ParametrosAssinatura.novaInstancia(StringUtil.getValor(prop, "assinaturaSumario"));
        assinaturaRodape = ParametrosAssinatura.novaInstancia(StringUtil.getValor(prop, "assinaturaRodape"));
        // These layout values are kept as the raw tag integers, without conversion. Example: a
        // width of 595 with left and right margins of 20 gives larguraAreaImpressao 555.
        distanciaExames = StringUtil.getInt(prop, "distanciaExames");
        margemEsquerda = StringUtil.getInt(prop, "margemEsquerda");
        margemSuperior = StringUtil.getInt(prop, "margemSuperior");
        margemDireita = StringUtil.getInt(prop, "margemDireita");
        margemInferior = StringUtil.getInt(prop, "margemInferior");
        larguraAreaImpressao = StringUtil.getInt(tmp,
                "largura") - margemEsquerda - margemDireita;
        alturaAreaImpressao = StringUtil.getInt(tmp,
                "altura") - margemSuperior - margemInferior;
        alturaCabecalho = StringUtil.getInt(prop, "alturaCabecalho");
        alturaSumario = StringUtil.getInt(prop, "alturaSumario");
        alturaRodape = StringUtil.getInt(prop, "alturaRodape");
        alturaRodapeExame = StringUtil.getInt(prop, "alturaRodapeExame");
        exibirSumario = StringUtil.getBoolean(prop, "exibirSumario");
        // This flag is read from inside the assinaturaSumario block, not from the page properties.
        this.exibirReferenciaSumario = StringUtil.getBoolean(StringUtil.getValor(prop, "assinaturaSumario"), "exibirReferencia");
        exibirRodapeExame = StringUtil.getBoolean(prop, "exibirRodapeExame");

        // A separator is replaced only when it is non-blank. The untrimmed value is stored, so " ;
        // " keeps its spaces.
        if (StringUtil.getValor(prop, "separadorExames").trim().length() > 0)
        {
            this.separadorExames = StringUtil.getValor(prop, "separadorExames");
        } //end if

        if (StringUtil.getValor(prop, "separadorCOA").trim().length() > 0)
        {
            this.separadorCOA = StringUtil.getValor(prop, "separadorCOA");
        } //end if

        if (StringUtil.getValor(prop, "separadorSOA").trim().length() > 0)
        {
            this.separadorSOA = StringUtil.getValor(prop, "separadorSOA");
        } //end if

        tmp = (
                StringUtil.getValor(prop, "parametrosLinhasCorpo"));

        // The body grid exists only when parametrosLinhasCorpo is present. Otherwise lc stays null
        // and imprimirLinhas draws nothing.
        if (!Funcoes.textoVazio(tmp))
        {
            lc = new LinhasCorpo();
            lc.parseXML(tmp);
        }

        tmp = (
                StringUtil.getValor(prop, "referencias"));

        this.alturaReferencia = StringUtil.getInt(tmp, "alturaReferenciaSumario");
        this.posicaoReferencia = StringUtil.getInt(tmp, "posicaoReferenciaSumario");
        this.alinhamentoReferencia = StringUtil.getInt(tmp, "alinhamentoReferenciaSumario");
        fonteReferencia = StringUtil.getFonte(StringUtil.getValor(tmp, "fonteReferenciaSumario"));

        this.qualidadeImagensPDF = StringUtil.getFloat(prop, "qualidadeImagensLaudo");

    }

    // Converte o valor da tag de pontos para milímetros
    public static float valorPropriedadeMM(String xml, String tag)
    {
        return (StringUtil.getInt(xml, tag) * 0.35277778F);
    }

    /**
     * Builds the header, summary and footer components bound to the shared table. The exam footer
     * is kept as XML and rebuilt for each exam. The components are then classified and each
     * expression is wired to the fields it names.
     */
    private void carregarItens(String itens)
    {
        carregarItensParaArrayList(StringUtil.getValor(itens, "cabecalho"),
                cabecalho, tabelaSimbolo);
        carregarItensParaArrayList(StringUtil.getValor(itens, "sumario"),
                sumario, tabelaSimbolo);
        carregarItensParaArrayList(StringUtil.getValor(itens, "rodape"),
                rodape, tabelaSimbolo);
        xmlRodapeExame = StringUtil.getValor(itens, "rodapeExame");

        compResultado.clear();

        ArrayList<Component> tmp = new ArrayList<Component>(cabecalho);

        tmp.addAll(sumario);
        tmp.addAll(rodape);

        for (Component comp : tmp)
        {
            if (comp instanceof ComponenteDigitacao)
            {
                ComponenteDigitacao dig = (ComponenteDigitacao) comp;

                // Images are left out of the name map because they are evaluated separately, in
                // atualizarDados and verificaCondicaoImagem.
                if (dig instanceof ComponenteResultado &&
                        !(dig instanceof ImagemDigitacao))
                { //ImagemDigitacao -> processada à parte
                    compResultado.put(dig.getNome().toLowerCase(),
                            (ComponenteResultado) dig);
                }

                if (dig instanceof ExpressaoDigitacao)
                {
                    expressoes.add((ExpressaoDigitacao) dig);
                }

            }

            // A value component is registered in the symbol table under its own name, so
            // expressions can read it as an identifier.
            if (comp instanceof ComponenteValor)
            {
                tabelaSimbolo.setSimbolo(((ComponenteValor) comp).getNome(), comp);
            }

            if (comp instanceof CodigoQRCodeImpressao)
            {
                CodigoQRCodeImpressao qrCode = ((CodigoQRCodeImpressao) comp);

                qrCode.setTabelaSimbolos(this.tabelaSimbolo);

                codigosQrCode.add(qrCode);
            }

        }

        // Each identifier in an expression is matched without regard to case against the result
        // components. The expression then listens to every match. Example: "a + B" with components
        // "A" and "b" adds it to both. Unknown identifiers are ignored.
        for (ExpressaoDigitacao exp : expressoes)
        {
            for (String ident : Token.getIdentificadores(exp.getExpressao()))
            {
                ComponenteResultado comp = compResultado.get(ident.toLowerCase());

                if (comp != null)
                {
                    comp.addCampoListener(exp);
                }

            }

        }

    }

    public String getMascaraPdf()
    {
        return this.mascaraPdf;
    }

    private void setMascaraPdf(String tagExame)
    {
        this.mascaraPdf = StringUtil.getValor(tagExame, "mascaraPDF");
    }

    /**
     * Clears the target list, then instantiates each componente tag's class by name and applies
     * its attributes. Expressions are bound to the given table. Any exception is logged and stops
     * the loading, and components loaded before the failure stay in the list.
     */
    private void carregarItensParaArrayList(String xml, List<Component> arrayList, TabelaSimbolos tabela)
    {
        try
        {
            arrayList.clear();

            for (String item : StringUtil.getListValores(xml, "componente"))
            {
                Componente comp = ((Componente) Class.forName(StringUtil.
                        getValor(item, "tipo")).newInstance());

                comp.setAtributos(StringUtil.getValor(item, "atributos"));

                Component dig = comp.getComponenteDigitacao(false);

                if (dig instanceof ExpressaoDigitacao)
                {
                    ((ExpressaoDigitacao) dig).setTabelaSimbolos(tabela);
                }

                arrayList.add(dig);

            }

        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "Documento: 541");
        }

    }

    //TabelaSimbolo -> dados do laudo
    private void atualizarDados()
    {
        for (ComponenteResultado comp : compResultado.values())
        {
           if (comp instanceof DadosDigitacao) {
                DadosDigitacao dados = ((DadosDigitacao) comp);
                //seta o valor da tabela de símbolos no componente
                dados.setValor(tabelaSimbolo.getValor(dados.getCampoBanco()));
           } else if (comp instanceof CodigoBarrasDigitacao) {
                CodigoBarrasDigitacao barra = ((CodigoBarrasDigitacao) comp);

                barra.setValor(tabelaSimbolo.getValor(barra.getCampoBanco()));
            }
        }

        for (Component c : cabecalho)
        {
            if (c instanceof ImagemDigitacao)
            {
                ((ImagemDigitacao) c).setTabelaSimbolos(this.tabelaSimbolo);
                ((ImagemDigitacao) c).executar();
            }

        }

        for (Component c : sumario)
        {
            if (c instanceof ImagemDigitacao)
            {
                ((ImagemDigitacao) c).setTabelaSimbolos(this.tabelaSimbolo);
                ((ImagemDigitacao) c).executar();
            }

        }

        for (Component c : rodape)
        {
            if (c instanceof ImagemDigitacao)
            {
                ((ImagemDigitacao) c).setTabelaSimbolos(this.tabelaSimbolo);
                ((ImagemDigitacao) c).executar();
            }

        }
    }

    /**
     * Re-evaluates the images on every page, so images that depend on per-page symbols such as
     * numeroPagina follow the current page.
     */
    private void verificaCondicaoImagem()
    {
        for (Component c : this.cabecalho)
        {
            if (c instanceof ImagemDigitacao)
            {
                ((ImagemDigitacao) c).setTabelaSimbolos(this.tabelaSimbolo);
                ((ImagemDigitacao) c).executar();
            }

        }

        for (Component c : this.sumario)
        {
            if (c instanceof ImagemDigitacao)
            {
                ((ImagemDigitacao) c).setTabelaSimbolos(this.tabelaSimbolo);
                ((ImagemDigitacao) c).executar();
            }

        }

        for (Component c : this.rodape)
        {
            if (c instanceof ImagemDigitacao)
            {
                ((ImagemDigitacao) c).setTabelaSimbolos(this.tabelaSimbolo);
                ((ImagemDigitacao) c).executar();
            }

        }

    }

    /**
     * Turning PDF creation off also clears the file name.
     */
    public void setCriarPdf(boolean b)
    {
        this.criarPdf = b;

        if (!b)
        {
            this.arquivoPdf = ("");
        } //end if

    }

    public void setCriarPdf(String arquivoPdf)
    {
        this.criarPdf = true;
        this.arquivoPdf = arquivoPdf;
    }

    /**
     * Setting a file name also turns PDF creation on.
     */
    public void setArquivoPdf(String arquivoPdf)
    {
        setCriarPdf(arquivoPdf);
    }

    public boolean isCriarPdf()
    {
        return this.criarPdf;

    }

    public String getArquivoPdf()
    {
        return this.arquivoPdf;

    }

    public int getLarguraAreaImpressao()
    {
        return larguraAreaImpressao;
    }

    public int getAlturaAreaImpressao()
    {
        return alturaAreaImpressao;
    }

    public int getQuantidadePaginas()
    {
        return quantidadePaginas;
    }

    public int getMargemEsquerda()
    {
        return margemEsquerda;
    }

    public int getMargemSuperior()
    {
        return margemSuperior;
    }

    public int getMargemDireita()
    {
        return margemDireita;
    }

    public int getMargemInferior()
    {
        return margemInferior;
    }

    public void setSempreReposicionarEntrePaginas(boolean reposicionar)
    {
        this.sempreReposicionarEntrePaginas = reposicionar;
    }

    public boolean isSempreReposicionarEntrePaginas()
    {
        return this.sempreReposicionarEntrePaginas;
    }

    /**
     * Passed to getComponentesImpressao for every painted component group.
     */
    public void setConsiderarPDF(boolean considerarPDF)
    {
        this.considerarPDF = considerarPDF;
    }

    private void setAssinarDigitalmente(boolean isAssinarDigitalmente)
    {
        this.isAssinarDigitalmente = isAssinarDigitalmente;
    }

    public boolean getAssinarDigitalmente()
    {
        return this.isAssinarDigitalmente;
    }

    /**
     * Consulted only when a digital technical-signature field is being placed.
     */
    public void setGerarPDF(boolean isGerarPDF)
    {
        this.isGerarPDF = isGerarPDF;
    }

    public int getPosicaoVerticalAbsolutaAssinatura()
    {
        return this.posicaoVerticalAbsolutaAssinatura;
    }

    public void setTemCertificadoRT(boolean temCertificadoRT)
    {
        this.temCertificadoRT = temCertificadoRT;
    }

    public void setTemCertificadoRTSub(boolean temCertificadoRTSub)
    {
        this.temCertificadoRTSub = temCertificadoRTSub;
    }

    public float getQualidadeImagensPDF()
    {
        return this.qualidadeImagensPDF;
    }

    public void setQualidadeImagensPDF(float qualidadeImagensPDF)
    {
        this.qualidadeImagensPDF = qualidadeImagensPDF;
    }

} //end class Documento
