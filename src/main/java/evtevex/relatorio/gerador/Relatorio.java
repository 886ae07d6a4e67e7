/*
 * Lays out the rows of a table model as printable pages and paints them through the Java printing
 * API. An XML layout string sets page size, margins and orientation, and picks the header, body,
 * summary and footer bands. gerarRelatorio first counts pages in a dry pass (calcularPaginas). It
 * then walks the records again, placing band items at a running vertical offset and closing a page
 * whenever the next band does not fit, so each page ends up as a list of print items in gerado.
 * print and pintar generate the pages on their first call and then paint one stored page, shifted
 * by the margins. A report scope and a page scope carry evaluated expression values and record
 * columns from one band to the bands after it.
 */
package evtevex.relatorio.gerador;

import evtevex.comum.ParametrosLocais;
import evtevex.relatorio.gerador.item.Banda;
import evtevex.relatorio.gerador.item.BandaFactory;
import evtevex.relatorio.gerador.item.CampoBanco;
import evtevex.relatorio.gerador.item.Expressao;
import evtevex.relatorio.gerador.item.Imagem;
import evtevex.relatorio.gerador.item.ItemBanda;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.ItemValor;
import evtevex.relatorio.gerador.item.Label;
import evtevex.relatorio.gerador.item.Texto;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.expressao.parser.Sintatico;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.Serializable;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.table.TableModel;

public class Relatorio implements Printable, Serializable {

    /**
     * Preset scale factors from 0.25 to 3.00 in steps of 0.25, exposed as public constants.
     */
    public static final float ZOOM_25 = 0.25F;
    public static final float ZOOM_50 = 0.50F;
    public static final float ZOOM_75 = 0.75F;
    public static final float ZOOM_100 = 1.00F;
    public static final float ZOOM_125 = 1.25F;
    public static final float ZOOM_150 = 1.50F;
    public static final float ZOOM_175 = 1.75F;
    public static final float ZOOM_200 = 2.00F;
    public static final float ZOOM_225 = 2.25F;
    public static final float ZOOM_250 = 2.50F;
    public static final float ZOOM_275 = 2.75F;
    public static final float ZOOM_300 = 3.00F;

    /**
     * Type 0 band, placed at y 0 of every page and evaluated in the page scope.
     */
    private Banda cabecalho;

    /**
     * First band of type 1 or 2 in the layout; a type 1 band is a group header whose child chain
     * is walked by gerarRelatorio.
     */
    private Banda corpo;

    /**
     * Type 4 band, placed once after the last record, on a new page if it does not fit.
     */
    private Banda sumario;

    /**
     * Type 5 band, placed at alturaPagina minus its own height on every page that is closed.
     */
    private Banda rodape;

    /**
     * Finished pages, each a copy of pagina taken when the page was closed.
     */
    private List<List<ItemImpressao>> gerado;

    /**
     * Items of the page being built; copied into gerado and cleared at each break.
     */
    private List<ItemImpressao> pagina;

    private Registros dados;

    /**
     * Last record placed; the footer, group footers, summary and next-page header are filled from
     * it.
     */
    private Registro ultimoRegistro;

    /**
     * Report-wide scope, replaced by a nested scope for each group through abrirEscopo and
     * fecharEscopo.
     */
    private Escopo escopoRelatorio;

    /**
     * Emptied with limpar at each page break, so header and footer expressions see only the values
     * added on the current page.
     */
    private Escopo escopoPagina;

    /**
     * Zero means the pages have not been counted; pintar and calcularPaginas use zero as the
     * trigger to count.
     */
    private int qtdePaginas;

    private int pagCorrente;

    /**
     * Set before generation so the first page's header is placed once, from the first record, when
     * the detail band is reached.
     */
    private boolean flagCabecalho;

    private HashPrintRequestAttributeSet atributosImp;

    private HashDocAttributeSet atributosDoc;

    /**
     * Caller variables with lowercased keys; used for fields missing from the record.
     */
    private Map<String, Object> vars;

    /**
     * Page size in pixels; width and height are swapped for landscape, while tamanhoPaginaPreview
     * always keeps width by height.
     */
    private Dimension tamanho;

    private Dimension tamanhoPaginaPreview;

    private PageFormat formatoPagina;

    private int copias = 1;

	private boolean isCabecalhoRodape = false;	

	/**
	 * Zero-based first page of the print range; with intervaloQtde at 0 no range is applied.
	 */
	private int intervaloPagIni;

	private int intervaloQtde;

    private float margemEsquerda = 0;
    private float margemSuperior = 0;
    private float margemDireita = 0;
    private float margemInferior = 0;

    /**
     * alturaPagina is the printable height truncated to whole pixels, alturaCorpo is that minus
     * header and footer, and alturaLivre is what remains on the current page.
     */
    private float alturaPagina = 0;
    private float alturaCorpo = 0;
    private float alturaLivre = 0;
    private float alturaAreaImpressao = 0;

    /**
     * Top of the body area, equal to the header height; yAtual restarts here after every break.
     */
    private float yCorpo = 0;

    private float yAtual = 0;

	private float larguraPagina;

	/**
	 * Decimal places and rounding mode handed to every expression evaluation.
	 */
	private int casas = 2;

	private RoundingMode round = RoundingMode.HALF_UP;

    /**
     * Defaults to no variables, two decimal places and HALF_UP rounding.
     */
    public Relatorio(TableModel tabela) {
    	this(tabela, null, 2, RoundingMode.HALF_UP);
    }

    public Relatorio(TableModel tabela, Map<String, Object> variaveis,
    		int casas, RoundingMode round) {
    	this.casas = casas;
    	this.round = round;
        // Lowercased copy, so the lowercased lookups in atualizarItens find variables regardless
        // of the caller's casing.
        this.vars = getMinusculas(variaveis);
        this.dados = new Registros(tabela);
        this.gerado = new ArrayList<List<ItemImpressao>>();
        this.pagina = new ArrayList<ItemImpressao>();
        this.escopoRelatorio = new Escopo();
        this.escopoPagina = new Escopo();
        this.atributosImp = new HashPrintRequestAttributeSet();
        this.atributosDoc = new HashDocAttributeSet();
        this.formatoPagina = new PageFormat();
        this.tamanho = new Dimension();
        this.tamanhoPaginaPreview = new Dimension();

        // Resets Banda's static table before this report's bands are loaded by carregarItens.
        Banda.limparTabelaEstatica();
    }

    /**
     * Reads the layout from the "relatorio" element; setConfiguracaoeExame parses the "exame"
     * element the same way.
     */
    public void setConfiguracao(String xml) {
    	carregarItens(StringUtil.getValor(xml, "relatorio"));
	}

    public void setConfiguracaoeExame(String xml) {
    	carregarItens(StringUtil.getValor(xml, "exame"));
	}

    @Deprecated
    public HashPrintRequestAttributeSet getAtributosImpressora() {
        return this.atributosImp;
    }

    @Deprecated
    public HashDocAttributeSet getAtributosDocumento() {
        return this.atributosDoc;
    }

    public PageFormat getFormatoPagina() {
        return formatoPagina;
    }

    public Dimension getTamanho() {
        return tamanho;
    }

    public Dimension getTamanhoPaginaPreview() {
        return tamanhoPaginaPreview;
    }

    private void carregarItens(String xml) {
    	// Sizes are multiplied by 10 to get millimetres, which getPixelsDeMilimetros and
    	// MediaSize.MM take; a width of 21 becomes 210 mm.
    	float w = StringUtil.getFloat(xml, "larguraPagina") * 10f;
    	float h = StringUtil.getFloat(xml, "alturaPagina") * 10f;

    	larguraPagina   = ScreenUtil.getPixelsDeMilimetros(w);
		float alturaPaginaPixels = ScreenUtil.getPixelsDeMilimetros(h);

    	String tmp = StringUtil.getValor(xml, "margens");

    	float mE = StringUtil.getFloat(tmp, "esquerda") * 10f;
    	float mD = StringUtil.getFloat(tmp, "direita") * 10f;
    	float mS = StringUtil.getFloat(tmp, "superior") * 10f;
    	float mI = StringUtil.getFloat(tmp, "inferior") * 10f;

    	margemEsquerda = ScreenUtil.getPixelsDeMilimetros(mE);
        margemSuperior = ScreenUtil.getPixelsDeMilimetros(mS);
        margemDireita  = ScreenUtil.getPixelsDeMilimetros(mD);
        margemInferior = ScreenUtil.getPixelsDeMilimetros(mI);

        // Printable height, page height minus top and bottom margins; all page-break arithmetic
        // starts from this value.
        alturaAreaImpressao = ScreenUtil.getPixelsDeMilimetros(h - mS - mI);
        boolean forcarRetrato = StringUtil.getBoolean(xml, "forcarRetrato");

        // Landscape applies only when the page is wider than tall and forcarRetrato is off; for
        // example, 29.7 by 21 gives w 297 and h 210 and takes this branch.
        if(w > h && !forcarRetrato) {
        	tamanho = new Dimension((int) ScreenUtil.getPixelsDeMilimetros(h), (int) ScreenUtil.getPixelsDeMilimetros(w));
        	tamanhoPaginaPreview = new Dimension((int) ScreenUtil.getPixelsDeMilimetros(w), (int) ScreenUtil.getPixelsDeMilimetros(h));

        	formatoPagina = new PageFormat();
        	formatoPagina.setOrientation(PageFormat.LANDSCAPE);
        	Paper paper = formatoPagina.getPaper();

        	// The imageable area covers the whole sheet from 0,0; margins enter only through the
        	// translate in pintarPagina.
        	paper.setSize(larguraPagina, alturaPaginaPixels);
          	paper.setImageableArea(0, 0, larguraPagina, alturaPaginaPixels);
          	formatoPagina.setPaper(paper);

          	atributosImp.add(OrientationRequested.LANDSCAPE);

          	// Looks the media up with the short side first; if no standard size matches, a second
          	// lookup widens w by 25 mm.
          	MediaSizeName ms = MediaSize.findMedia(h, w, MediaSize.MM);

        	if(ms != null) {
        		atributosDoc.add(ms);
        	} else {
        		atributosDoc.add(MediaSize.findMedia(w + 25, h, MediaSize.MM));
        	}

        	// Printable area in millimetres, with the arguments given in rotated order: x mS, y
        	// mE, width h-mS-mI, height w-mE-mD.
        	atributosDoc.add(new MediaPrintableArea(mS, mE, h-mS-mI, w-mE-mD, MediaPrintableArea.MM));

        } else {
        	tamanho = new Dimension((int) ScreenUtil.getPixelsDeMilimetros(w), (int) ScreenUtil.getPixelsDeMilimetros(h));
        	tamanhoPaginaPreview = new Dimension((int) ScreenUtil.getPixelsDeMilimetros(w), (int) ScreenUtil.getPixelsDeMilimetros(h));

        	Paper paper = new Paper();

	      	paper.setSize(larguraPagina, alturaPaginaPixels);
	      	// In portrait the imageable area is inset by the four margins.
	      	paper.setImageableArea(margemEsquerda, margemSuperior,
	    		                   larguraPagina - margemEsquerda - margemDireita,
	    		                   alturaPaginaPixels - margemSuperior - margemInferior);

	      	formatoPagina = new PageFormat();
	      	formatoPagina.setOrientation(PageFormat.PORTRAIT);
	      	formatoPagina.setPaper(paper);
        }
        // Only the first type 1 or 2 band becomes corpo; the deeper bands are reached from it
        // through getBandaFilha during generation.
        boolean obteveCorpo = false;

        // tipos de banda: 0 cabecalho, 1 grupo, 2 corpo, 4 sumario, 5 rodape
        for(Banda banda : BandaFactory.novasBandas(StringUtil.getValor(xml, "bandas"))) {
	        // For header, summary and footer, a later band of the same type replaces an earlier
	        // one.
	        if(banda.getTipo()==0) {
	        	cabecalho = banda;
	        } else if(!obteveCorpo && (banda.getTipo()==1 ||
	              banda.getTipo()==2)) {
	        	obteveCorpo = true;
	        	corpo = banda;
	        } else if(banda.getTipo()==4) {
	        	sumario = banda;
	        } else if(banda.getTipo()==5) {
	        	rodape = banda;
	        }
        }
    }

    private MediaSizeName getMediaSizeNameMaisProximo(float altura, float largura) {
        return MediaSizeName.ISO_A4;
    }

    public void setCopias(int copias) {
        // The value is stored even when not positive, but the Copies attribute is added only for
        // positive counts.
        this.copias = copias;
        if(copias > 0)
            atributosImp.add(new Copies(copias));
    }
    
    public int getCopias() {
    	return copias;
    }
    
    public void setIntervaloImpressao(int pagInicial, int pagFinal) {
    	// Converts a 1-based inclusive range into a zero-based start and a count, so 3 to 5 gives
    	// intervaloPagIni 2 and intervaloQtde 3; an invalid range leaves the previous values.
    	if(pagInicial > 0 && pagFinal >= pagInicial) {
    		intervaloPagIni = pagInicial - 1;
    		intervaloQtde = pagFinal - pagInicial + 1;
    	}
    }    

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) {
    	Graphics2D g2 = (Graphics2D)g;
    	
		// On Linux the origin is shifted by the calibragemX and calibragemY local parameters, each
		// taken as 0 when it does not parse as a double.
		if (Funcoes.isLinux()) {
			double x = 0, y = 0;
			String tmp = ParametrosLocais.getParametro("calibragemX");
			if (StringUtil.validaDouble(tmp)) {
				x = Double.parseDouble(tmp);
			}
			tmp = ParametrosLocais.getParametro("calibragemY");
			if (StringUtil.validaDouble(tmp)) {
				y = Double.parseDouble(tmp);
			}
			g2.translate(x, y);
		}
        
    	return pintar(g2, pageIndex);
    }

    /**
     * Returns 1 (NO_SUCH_PAGE) or 0 (PAGE_EXISTS). With a range, index i paints page i plus
     * intervaloPagIni, so start 2 and count 3 paints zero-based pages 2 to 4 and stops at index 3.
     * Printing also stops when the range ends past qtdePaginas.
     */
    int pintar(Graphics2D g2, int indice) {
    	// Pages are generated on the first request only; later calls reuse gerado.
    	if(qtdePaginas == 0) {
    		gerarRelatorio();
    	}
    	if(indice >= qtdePaginas || (intervaloQtde > 0 && indice > (intervaloQtde - 1)) || 
    	   (intervaloPagIni + intervaloQtde) > qtdePaginas)
    	{
            return 1;
        }

        if(gerado.size() > 0) {
            pintarPagina(g2, indice + intervaloPagIni);
        }
        return 0;
    }

    public void pintarPagina(Graphics2D g2, int indice) {
        // Item positions are relative to the top-left margin, so the origin moves there first and
        // is restored at the end.
        g2.translate(margemEsquerda, margemSuperior);

		for(ItemImpressao item : getItensDaPagina(indice)) {
			Point pt = item.getPosicao();
			// Each item is clipped to its own area and drawn at its position, with the translation
			// undone after each item so the next position stays relative to the margin origin.
			g2.setClip(item.getClip());
			g2.translate(pt.x, pt.y);
			item.pintar(g2);
			g2.translate(-pt.x, -pt.y);
		}

        g2.translate(-margemEsquerda, -margemSuperior);
    }

    public List<ItemImpressao> getItensDaPagina(int pagina) {
        // An out-of-range index yields a new empty list, so painting it draws nothing.
        if(pagina > -1 && pagina < gerado.size()) {
            return gerado.get(pagina);
        } else {
            return new ArrayList<ItemImpressao>();
        }
    }

    public int getQuantidadePaginas() {
        return qtdePaginas;
    }

    /**
     * Removes the first group header band whose name matches, ignoring case, together with its
     * group footer; it takes effect on the next generation. If corpo itself matches, its child
     * becomes the body. Otherwise the chain is walked and the parent is relinked to the removed
     * band's child. With no match nothing changes.
     */
    public void removerBandaCabecalhoGrupo(String nomeBanda) {
        if(corpo.getTipo() == 1 &&
           corpo.getNome().equalsIgnoreCase(nomeBanda)) {
            Banda.removerBandaTabelaEstatica(corpo.getNome());
            Banda.removerBandaTabelaEstatica(corpo.getNomeBandaRodapeGrupo());
            corpo = corpo.getBandaFilha();
        } else {
            Banda pai = corpo;
            Banda banda = null;

            while((banda = pai.getBandaFilha()) != null) {
                if(banda.getTipo() == 1 &&
                   banda.getNome().equalsIgnoreCase(nomeBanda)) {
                    Banda.removerBandaTabelaEstatica(banda.getNome());
                    Banda.removerBandaTabelaEstatica(banda.getNomeBandaRodapeGrupo());
                    pai.setNomeBandaFilha(banda.getNomeBandaFilha());
                    break;
                }

                pai = banda;
            }
        }
    }

    public void gerarRelatorio() {
        // Truncated to whole pixels, matching the int comparisons used in the break checks.
        alturaPagina = (int) alturaAreaImpressao;
        alturaCorpo = alturaPagina - getAltura(cabecalho) - getAltura(rodape);

        // A body band taller than the free body height is shrunk to fit, so one row fits on a
        // page.
        if(getAltura(corpo) > alturaCorpo)
        	corpo.setAltura(alturaCorpo);

        // Counts only while qtdePaginas is 0, so a later call to gerarRelatorio keeps the first
        // count.
        calcularPaginas(corpo, dados);

        // Both scopes start with the same built-in values; quantidadePaginas comes from the dry
        // pass, so expressions can show the total while the earlier pages are still being built.
        escopoPagina.limpar();
        escopoPagina.addVariavel("quantidadePaginas", new Integer(qtdePaginas));
        escopoPagina.addVariavel("dataHoraCorrente", new Date());
        escopoPagina.addVariavel("paginaCorrente", new Integer(1));
        escopoPagina.addVariavel("usuarioLogado", evtevex.comum.Variaveis.login);
        escopoPagina.addVariavel("nomeUsuarioLogado", evtevex.comum.Variaveis.nomeUsuario);
        escopoPagina.addVariavel("codigoFilialImpressao", evtevex.comum.Variaveis.filialPadrao);
        escopoPagina.addVariavel("descricaoFilialImpressao", evtevex.comum.Variaveis.descricaoFilialPadrao);

        escopoRelatorio.limpar();
        escopoRelatorio.addVariavel("quantidadePaginas", new Integer(qtdePaginas));
        escopoRelatorio.addVariavel("dataHoraCorrente", new Date());
        escopoRelatorio.addVariavel("paginaCorrente", new Integer(1));
        escopoRelatorio.addVariavel("usuarioLogado", evtevex.comum.Variaveis.login);
        escopoRelatorio.addVariavel("nomeUsuarioLogado", evtevex.comum.Variaveis.nomeUsuario);
        escopoRelatorio.addVariavel("codigoFilialImpressao", evtevex.comum.Variaveis.filialPadrao);
        escopoRelatorio.addVariavel("descricaoFilialImpressao", evtevex.comum.Variaveis.descricaoFilialPadrao);


        // Resets layout state for the second pass; dados.primeiro rewinds the cursor that
        // calcularPaginas consumed.
        this.alturaLivre = alturaCorpo;
        this.pagCorrente = 1;
        this.yCorpo = getAltura(cabecalho);
        this.yAtual = yCorpo;
        this.flagCabecalho = true;
        this.gerado.clear();
        this.pagina.clear();
        this.dados.primeiro();
        gerarRelatorio(corpo, dados);

        // The summary moves to a new page when it does not fit. It is then placed at yAtual, and
        // the footer closes the last page.
        verificaQuebraPagina(getAltura(sumario), dados);

        instanciarBanda(sumario, ultimoRegistro, yAtual);
        instanciarBanda(rodape, ultimoRegistro, alturaPagina - getAltura(rodape));

        // The last page is kept only if it received items.
        if(pagina.size() > 0)
            gerado.add(new ArrayList<ItemImpressao>(pagina));
    }

    /**
     * Clones a band's items for column "coluna". A "_n_" suffix keeps clone names distinct, and
     * the column geometry is recomputed at the current yAtual. Column n starts right after the gap
     * at index n-2; for example, with 3 columns, column 2 takes the gap at index 0.
     */
    private List<ItemBanda> desenharNovosItens(Banda banda, List<ItemBanda> itens, int coluna) {

        ArrayList<ItemBanda> itensNovos = new ArrayList<ItemBanda>();

        // Column rectangles are recomputed on every call at the current yAtual, spanning the width
        // between the side margins.
        banda.setPosicaoColunas(BandaFactory.calcularPosicaoColunas(
            banda.getColunas(), banda.getEntreColunas(), new Rectangle(
            0, (int)(yAtual), (int)(larguraPagina - margemDireita - margemEsquerda),
            (int)banda.getAltura())));

        for(ItemBanda item : itens) {
            // Works on clones, so the band's own items keep their first-column positions for the
            // next row.
            ItemBanda i = item.clone();
            i.setNome(item.getNome()+"_"+String.valueOf(coluna) + "_");
            Point pos = i.getPosicao();
            int p = coluna - 2;
            Rectangle col = banda.getPosicaoColunas().get(p);
            i.setPosicao(new Point(pos.x + col.x + col.width, pos.y));
            i.setDono(banda);
            itensNovos.add(i);
        }
        return itensNovos;
    }

    /**
     * Recursive placement pass. Type 2 places one row per record. With several columns, the
     * following records fill the other columns at the same yAtual, and yAtual then advances by a
     * single band height. For example, 3 columns and 7 records give rows of 3, 3 and 1. Type 1
     * splits the records into groups by campoChave and recurses into its child band for each
     * group.
     */
    private void gerarRelatorio(Banda banda, Registros regs) {
        if(banda != null) {
            float altura = getAltura(banda);

            if(banda.getTipo() == 2) {
            	// The first page's header is filled from the first record of the cursor that
            	// reaches the detail band.
            	if(flagCabecalho) {
            		instanciarBanda(cabecalho, regs.getRegistro(), 0);
            		flagCabecalho = false;
            	}

                while(!regs.finalRegistros()) {
                    Registro reg = regs.getRegistro();
                    verificaQuebraPagina(altura, regs);
                    instanciarBanda(banda, reg, yAtual);

                    if(banda.getColunas() > 1) {
                        List<ItemBanda> itensOriginais = banda.getItens();

                        for(int i = 2; i <= banda.getColunas() && !regs.finalRegistros(); i++) {
                            this.ultimoRegistro = reg;

                            regs.proximo();

                            if(!regs.finalRegistros()) {
                                reg = regs.getRegistro();

                                List<ItemBanda> tmp = desenharNovosItens(banda, itensOriginais, i);

                                // Column clones are evaluated in the report scope with their own
                                // record; they skip instanciarBanda, so their values are not added
                                // to the scopes and their html text is not converted.
                                atualizarItens(reg, escopoRelatorio, tmp);

                                for(ItemBanda item : tmp) {
                                    pagina.add(item.getItemImpressao(yAtual));
                                }
                            }
                        }
                    }

                    yAtual += altura;
                    alturaLivre -= altura;
                    ultimoRegistro = reg;

                    if(!regs.finalRegistros())
                        regs.proximo();
                }
            } else if(banda.getTipo() == 1) {
                float alturaRodape = getAltura(banda.getBandaRodapeGrupo());
                int contadorGrupo = 0;
                // For each group: an optional forced break before every group after the first, a
                // nested report scope, the header row, the child bands on the group's records, and
                // the group footer filled from the group's last placed record.
                for(Registros grupo : regs.getGrupos(banda.getCampoChave())) {
                	contadorGrupo++;
                    Registro reg = grupo.getRegistro();
                    if (banda.getQuebrarPagina())
                        if (contadorGrupo > 1)
                            quebrarPagina(regs);
                    
                    escopoRelatorio = escopoRelatorio.abrirEscopo();

                    verificaQuebraPagina(altura, regs);
                    instanciarBanda(banda, reg, yAtual);
                    yAtual += altura;
                    alturaLivre -= altura;
                    gerarRelatorio(banda.getBandaFilha(), grupo);
                    verificaQuebraPagina(alturaRodape, regs);
                    instanciarBanda(banda.getBandaRodapeGrupo(), ultimoRegistro, yAtual);
                    escopoRelatorio = escopoRelatorio.fecharEscopo();
                    yAtual += alturaRodape;
                    alturaLivre -= alturaRodape;
                }
            }
        }
    }

    private void verificaQuebraPagina(float altura, Registros reg) {
        // Heights are compared after truncation, so a band of 20.9 still fits in 20.1 free pixels,
        // since 20 is not greater than 20.
        if((int) altura > (int) alturaLivre)
            quebrarPagina(reg);
    }

    private void quebrarPagina(Registros regs) {
        // Closes the current page with the footer and copies it into gerado. It then clears the
        // page scope and sets the new page number in both scopes.
        instanciarBanda(rodape, ultimoRegistro, alturaPagina - getAltura(rodape));
        gerado.add(new ArrayList<ItemImpressao>(pagina));
        pagina.clear();
        escopoPagina.limpar();
        escopoPagina.addVariavel("paginaCorrente", new Integer(++pagCorrente));
        escopoRelatorio.addVariavel("paginaCorrente", new Integer(pagCorrente));
        
        Registro registro = regs.getRegistro();
        // pagCorrente is at least 2 after the increment, so the new header is filled from the
        // record after ultimoRegistro, or from ultimoRegistro when none follows.
        if (pagCorrente > 1) {
        	registro = regs.getRegistro(ultimoRegistro.posicaoAtual() + 1);
        	if (registro == null) {
        		registro = ultimoRegistro;
        	}
        }
        
        instanciarBanda(cabecalho, registro, 0);
        yAtual = yCorpo;
        alturaLivre = alturaCorpo;
    }

    /**
     * Does nothing when the band or record is null. Header and footer are evaluated in the page
     * scope, all other bands in the report scope. The items are filled first, and their expression
     * values are then added to both scopes for later bands.
     */
    private void instanciarBanda(Banda banda, Registro reg, float yOffset) {
        if(banda != null && reg != null) {
            Escopo esc = escopoRelatorio;

            isCabecalhoRodape = false; 
            
            if(banda.getTipo() == 0 || banda.getTipo() == 5) {
                esc = escopoPagina;
                isCabecalhoRodape = true;
            }

            atualizarItens(banda, reg, esc);
            adicionarDadosEscopo(banda, reg);

            for(ItemBanda item : banda.getItens()) {
            	// Items whose text contains "<html>" are printed through a Label copy so the
            	// markup renders; only the printed item is replaced, and the band keeps its
            	// original item.
            	if (item instanceof Texto) {
                    if (((Texto)item).getText().contains("<html>")) {
                        Label label = new Label();
                        label.setText(((Texto)item).getText());
                        // Empty text becomes a non-breaking space, so the label still gets a line
                        // to draw.
                        if (label.getText() == null || label.getText().trim().length() == 0) {
                            label.setText("\u00a0");
                        }
                        label.setBordas(((Texto)item).getBordas());
                        label.setBounds(((Texto)item).getBounds());
                        label.setFont(((Texto)item).getFont());
                        label.setCorDaFonte(((Texto)item).getForeground());
                        item = label;
                    }
            	} else if (item instanceof CampoBanco) {
                    if (((CampoBanco)item).getTexto().contains("<html>")) {
                    	
                        Label label = new Label();
                        Label label2 = new Label();
                        // Strips every html tag pair and wraps the text in a single pair, so
                        // "a<html>b" prints as "<html>ab</html>".
                        label2.setText(((CampoBanco)item).getTexto().replace("<html>", "").replace("</html>", ""));
                        label.setText("<html>"+label2.getText()+"</html>");                        
                        if (label.getText() == null || label.getText().trim().length() == 0) {
                            label.setText("\u00a0");
                        }
                        label.setBordas(((CampoBanco)item).getBordas());
                        label.setBounds(((CampoBanco)item).getDimensoes());
                        label.setFont(((CampoBanco)item).getFonte());
                        label.setCorDaFonte(((CampoBanco)item).getCorDaFonte());
                        label.setDono(((CampoBanco)item).getDono());
                        label.setHorizontalAlignment(((CampoBanco)item).getAlinhamentoHorizontal());
                        item = label;
                    }
            	} else if (item instanceof Expressao) {
                    if (((Expressao)item).getTexto().contains("<html>")) {
                        Label label = new Label();
                        label.setText(((Expressao)item).getTexto());
                        if (label.getText() == null || label.getText().trim().length() == 0) {
                            label.setText("\u00a0");
                        }
                        label.setBordas(((Expressao)item).getBordas());
                        label.setBounds(((Expressao)item).getDimensoes());
                        label.setFont(((Expressao)item).getFonte());
                        label.setCorDaFonte(((Expressao)item).getCorDaFonte());
                        label.setHorizontalAlignment(((Expressao)item).getAlinhamentoHorizontal());
                        item = label;
                    }
            	}
            	pagina.add(item.getItemImpressao(yOffset));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void adicionarDadosEscopo(Banda banda, Registro reg) {
        // Maps lowercased expression names to their values and, for detail bands, each record
        // column to its value. Blank values become a non-breaking space. The map is added to both
        // scopes only when it is not empty.
        Map tabela = new HashMap();

        for(ItemBanda item : banda.getItens()) {
            if(item instanceof Expressao) {
                Expressao exp = ((Expressao)item);
                Object valor = exp.getValor();
                if(valor == null || valor.toString().trim().length() == 0) {
                    valor = "\u00a0"; 
                }
                if(valor != null)
                    tabela.put(exp.getNome().toLowerCase(), valor);
            }
        }

        if(banda.getTipo() == 2) {
            for(String col : reg.getColunas()) {
                Object valor = reg.getValor(col);
                if(valor == null || valor.toString().trim().length() == 0) {
                    valor = "\u00a0";
                }
                if(valor != null)
                    tabela.put(col, valor);
            }
        }
        
        if(!tabela.isEmpty()) {
            escopoPagina.addTabela(tabela);
            escopoRelatorio.addTabela(tabela);
        }
    }

    @SuppressWarnings("unchecked")
	private void atualizarItens(Registro reg,
			Escopo escopo, List<ItemBanda> itens) {
    	if(itens != null) {
    		for(ItemBanda item : itens) {
    			if(item instanceof Expressao) {
    				((Expressao)item).setDados(
    						reg, escopo, vars, casas, round);
    			}
    			else if(item instanceof Imagem) {
    				((Imagem)item).setDados(reg, escopo, vars);
    			}
    		}

    		for(ItemBanda item : itens) {
    			if(item instanceof ItemValor) {
    				ItemValor vlr = (ItemValor)item;

    				if(item instanceof Imagem) {

    					// An image's expression runs only when it is non-empty.
    					if(((Imagem)vlr).getExpressao() != null && ((Imagem)vlr).getExpressao().length() > 0) {
    						((Imagem)item).executar(casas,round);
    					}

    					if(possuiCondicao(item)) {
    						((Imagem)item).executarCondicao(item, casas, round);
    					}
    				} else {
    					if(vlr.getCampoBanco() != null && vlr.getCampoBanco().length() > 0) {
    						// A record column takes priority over a caller variable with the same
    						// name; blank results become a non-breaking space.
    						if(reg.contemColuna(vlr.getCampoBanco())) {
    							Object obj = reg.getValor(vlr.getCampoBanco());
    							vlr.setValor(obj);
    							
    			                if(obj == null || obj.toString().trim().length() == 0)
    			                    vlr.setValor("\u00a0");
    						}
    						else if(vars != null) {
    							Object obj = vars.get(vlr.getCampoBanco().toLowerCase());
    							vlr.setValor(obj);
    							
                                if(obj == null || obj.toString().trim().length() == 0)
                                    vlr.setValor("\u00a0");
    						}
    					}
    				}
    			}
    			else if(item instanceof Expressao) {
    				((Expressao)item).executar();
    			}
    		}
    	}   
    }
    
    /**
     * A condition counts only when it is non-null, non-empty and not the literal text "null" in
     * any case.
     */
    private boolean possuiCondicao(ItemBanda item) {
    	return 
    		((Imagem) item).getCondicao() != null 
    		&& !((Imagem) item).getCondicao().equalsIgnoreCase("null")
    		&& ((Imagem) item).getCondicao().length() > 0;
    }

    /**
     * Builds a map from normalized field name to select expression for the fields a layout uses.
     * Available and required keys are lowercased with spaces removed, and required fields go in
     * first. Then come each band's key field, each value item's campoBanco and each identifier
     * parsed from an expression, when present among the available fields; the first entry for a
     * name wins. For example, {"Nome Cliente": "c.nome"} with campoBanco "nomecliente" gives
     * {"nomecliente": "c.nome"}. Names read from the layout are only lowercased, so "nome cliente"
     * would not match.
     */
    public static HashMap<String, String> getCamposBancoLayout(String layout, HashMap<String, String> camposDisponiveis, HashMap<String, String> camposObrigatorios) {
        HashMap<String, String> camposBanco = new HashMap<String, String>();
        
        HashMap<String, String> camposObrigatoriosAux = new HashMap<String, String>();
        if (camposObrigatorios != null) {
        	for (String key : camposObrigatorios.keySet()) {
        		String novaChave = key.toLowerCase();
        		novaChave = StringUtil.removeEspacosDuplicados(novaChave.replace(" ", ""));
				camposObrigatoriosAux.put(novaChave, camposDisponiveis.get(key));
			}
        }
        for (String key : camposObrigatoriosAux.keySet()) {
			if (!camposBanco.containsKey(key)) {
				camposBanco.put(key, camposObrigatoriosAux.get(key));
			}
		}
        
        HashMap<String, String> campos = new HashMap<String, String>();
        if (camposDisponiveis != null) {
        	for (String key : camposDisponiveis.keySet()) {
				String novaChave = key.toLowerCase();
				novaChave = StringUtil.removeEspacosDuplicados(novaChave.replace(" ", ""));
				campos.put(novaChave, camposDisponiveis.get(key));
			}
        }
        
        for(Banda banda : BandaFactory.novasBandas(StringUtil.getValor(layout, "bandas"))) {
        	String campoChave = banda.getCampoChave();
			campoChave = campoChave.toLowerCase();
        	if (campos.containsKey(campoChave) && !camposBanco.containsKey(campoChave)) {
				camposBanco.put(campoChave, campos.get(campoChave));
			}
            
        	for (ItemBanda item : banda.getItens()) {
				if (item instanceof ItemValor) {
					ItemValor vlr = (ItemValor) item;
					String nomeCampo = vlr.getCampoBanco();
					if (nomeCampo != null && nomeCampo.length() > 0) {
						nomeCampo = nomeCampo.toLowerCase();
						if (campos.containsKey(nomeCampo) && !camposBanco.containsKey(nomeCampo)) {
							camposBanco.put(nomeCampo, campos.get(nomeCampo));
						}
					}
				} else if (item instanceof Expressao) {
					// Parses the expression only to collect the identifiers it references.
					Sintatico s = new Sintatico();
					s.analisar(((Expressao) item).getExpressao());
					ArrayList<String> identificadores = s.getIdentificadores();
					for (String identificador : identificadores) {
						identificador = identificador.toLowerCase();
						if (campos.containsKey(identificador)
								&& !camposBanco.containsKey(identificador)) {
							camposBanco.put(identificador, campos.get(identificador));
						}
					}					
				}
        	}
        }
        
        return camposBanco;
    }
    
	/**
	 * Joins the entries as "expression as name" with ", ", so {"nomecliente": "c.nome"} gives
	 * "c.nome as nomecliente"; the order follows HashMap iteration, and null gives "".
	 */
	public static String getFieldsSelect(HashMap<String, String> campos) {
		if (campos == null)
			return "";
		StringBuilder buf = new StringBuilder();
		boolean isPrimeiroItem = true;
		for (String campo : campos.keySet()) {
			if (!isPrimeiroItem) {
				buf.append(", ");
			} else {
				isPrimeiroItem = false;
			}
			buf.append(campos.get(campo)).append(" as ").append(campo);
		}		
		return buf.toString();
	}
    
	private void atualizarItens(Banda banda, Registro reg, Escopo escopo) {
		if (banda != null) {
			atualizarItens(reg, escopo, banda.getItens());
		}
	}

    /**
     * Dry pass that repeats the height arithmetic of gerarRelatorio without placing items. The
     * first call sets the count to 1, rewinds the records, recurses with the count now non-zero,
     * and then accounts for the summary. For example, alturaCorpo 100 and rows of 30 fit 3 rows
     * per page, so 7 rows count 3 pages.
     */
    private void calcularPaginas(Banda banda, Registros reg) {
    	if(qtdePaginas == 0) {
    		qtdePaginas = 1;
    		alturaLivre = alturaCorpo;
    		reg.primeiro();
    		calcularPaginas(banda, reg);
    		verificaQuebra(getAltura(sumario));
        } else if(banda != null && reg != null) {
    		float alturaBanda = getAltura(banda);
    		if(banda.getTipo() == 2) {
                while(!reg.finalRegistros()) {
                    verificaQuebra(alturaBanda);

                    alturaLivre -= alturaBanda;
                    reg.proximo();

                    // Skips the records that fill the other columns of the same row, mirroring the
                    // column loop in gerarRelatorio.
                    for(int i = 2; i <= banda.getColunas(); i++) {
                        if(!reg.finalRegistros()) {
                            reg.proximo();
                        }
                    }
                }
            } else if(banda.getTipo() == 1) {
                float alturaRodape = getAltura(banda.getBandaRodapeGrupo());
                int contadorGrupo = 0;
                for(Registros grupo : reg.getGrupos(banda.getCampoChave())) {
                    // A forced group break starts a new page directly, without a height test.
                    if (banda.getQuebrarPagina()) {
                    	if (++contadorGrupo > 1) {
                			qtdePaginas++;
                			alturaLivre = alturaCorpo;
                    	}
                    }
					verificaQuebra(alturaBanda);
                    alturaLivre -= alturaBanda;
                    calcularPaginas(banda.getBandaFilha(), grupo);
                    verificaQuebra(alturaRodape);
                    alturaLivre -= alturaRodape;
                }
            }
        }
    }

    private void verificaQuebra(float altura) {
        // Uses the same truncated comparison as verificaQuebraPagina, so both passes break at the
        // same rows.
        if((int) altura > (int) alturaLivre) {
            qtdePaginas++;
            alturaLivre = alturaCorpo;
        }
    }

    private float getAltura(Banda banda) {
        // A missing band counts as zero height, which lets header, footer and summary be left out
        // of the layout.
        return banda != null ? banda.getAltura() : 0;
    }

    @SuppressWarnings("unchecked")
	private Map getMinusculas(Map map) {
    	if (map != null) {
    		Map res = new HashMap(map.size());
    		for (Object key : map.keySet()) {
				res.put(key.toString().toLowerCase(), map.get(key));
			}
    		return res;
    	}
    	return null;
    }
    
	public Banda getCabecalho() {
		return this.cabecalho;
	}
	
}
