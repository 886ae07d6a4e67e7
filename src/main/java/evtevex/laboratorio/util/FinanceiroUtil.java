/*
 * Performs the financial calculations on receivable/payable titles (ReceberPagarBean) and launches
 * (LancamentoBean): installment splitting, totals, fines, compound interest, surcharges,
 * discounts, and tax percentages and values, plus card-brand parameters, plan/centre level counts
 * and a colour legend. Public methods that take AbstractThreadBean dispatch by instanceof to the
 * ReceberPagarBean overload and treat anything else as a LancamentoBean. The calcula* methods
 * change the bean in place, and several end by calling atualizaTotal, so valorTotal follows each
 * change. atualizaValores chains fine, interest, surcharge and discount in that order, because
 * interest can include the fine. The apportionment (apropriação) methods look up the plans and
 * cost centres configured per TiposApropriacao, fall back along getPai() when a type has none, and
 * keep the bean's sets in step with a PanelPlanoContaCentroCusto, which serves as the shared
 * working list.
 */
package evtevex.laboratorio.util;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import javax.swing.JOptionPane;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.utils.ThreadDaoException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import evtevex.model.bean.cadastro.financeiro.ApropriaCentroCustoBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaPlanoContaBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.cadastro.financeiro.ApropriaCentroCustoService;
import evtevex.service.cadastro.financeiro.ApropriaPlanoContaService;
import evtevex.service.financeiro.LancamentoCentroCustoService;
import evtevex.service.financeiro.ReceberPagarCentroCustoService;
import java.util.HashSet;
import java.util.Iterator;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.comum.Tipos;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.service.cadastro.financeiro.OrigemService;

/**
 * Every member is static and no instance state is kept. Callers pass beans in; most methods change
 * them in place and return the same object, so calls chain as bean = FinanceiroUtil.x(bean).
 */
public class FinanceiroUtil {

  /**
   * Codes for the tipoApropriacao argument of the gerarApropriacoes overloads, which compare
   * against the literal numbers. The receivable/payable generator acts on 0, 2 and 3 and the
   * launch generator on 1 and 4; any other value generates only the cash-account entries.
   */
  public static final int      TIPO_APROPRIACAO_RECEBERPAGAR = 0;
  public static final int      TIPO_APROPRIACAO_LANCAMENTO   = 1;
  public static final int      TIPO_APROPRIACAO_NOTAFISCAL   = 2;
  public static final int      TIPO_APROPRIACAO_BAIXA        = 3;
  public static final int      TIPO_APROPRIACAO_CAIXA        = 4;
  /**
   * Has the same value as TIPO_APROPRIACAO_CAIXA, so code comparing against 4 treats both alike.
   */
  public static final int      TIPO_APROPRIACAO_REQUISICAO   = 4;

  /**
   * Values for the tipoFrete argument of the invoice gerarParcelas overload. 0 puts the whole
   * freight on the first installment, 1 splits it evenly with the remainder on the last, and 2
   * puts it all on the last. Any other value leaves freight at zero on every installment.
   */
  public static final int      TIPO_RATEIO_FRETE_PRIMEIRA_PARCELA = 0;
  public static final int      TIPO_RATEIO_FRETE_ENTRE_PARCELAS   = 1;
  public static final int      TIPO_RATEIO_FRETE_ULTIMA_PARCELA   = 2;


  /**
   * Returns null when the parameter is absent (no message) or blank (with a message); otherwise
   * one BandeirasCartoes per cartao entry, in stored order. Each entry is read in the structured
   * form written by montaXMLBandeiras or, when that tag is missing, as a bare brand name, so
   * parameters saved in either form load.
   */
  public static BandeirasCartoes[] getCartoesCredito() {
    String xml = ParametrosGerais.getBandeirasCartoes();
    if (xml != null) {
      if (Funcoes.textoVazio(xml)) {
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não há bandeiras de cartões configuradas.", null);
        return null;
      }

      // Each element holds the inner text of one cartao entry. The result array has one slot per
      // entry, so its length equals the entry count even when the entries mix both forms.
      String[] cartoes = StringUtil.getValores(xml, "cartao");
      BandeirasCartoes[] retorno = new BandeirasCartoes[cartoes.length];
      for (int j = 0; j < cartoes.length; j++) {
        String xmlCartao = cartoes[j];
        String bandeira = StringUtil.getValor(xmlCartao, "bandeira");
        String tipo = StringUtil.getValor(xmlCartao, "tipo");
        String prazo = StringUtil.getValor(xmlCartao, "prazo");
        // The structured form needs both the literal <bandeira> tag and a value read for it. An
        // entry failing either test is taken as the bare-name form, with the whole entry text as
        // the brand.
        if (xmlCartao.indexOf("<bandeira>") >= 0 && bandeira != null) {
          // A missing tipo becomes the empty string and a missing or blank prazo becomes 0. A
          // prazo that is present but not an integer makes Integer.parseInt throw
          // NumberFormatException out of this method.
          BandeirasCartoes aux = new BandeirasCartoes(bandeira, tipo == null ? "" : tipo, (prazo != null && !Funcoes.textoVazio(prazo)) ? Integer.parseInt(prazo) : 0);
          retorno[j] = aux;
        } else {
          // formato antigo: o conteúdo do cartão é apenas o nome da bandeira
          BandeirasCartoes aux = new BandeirasCartoes(xmlCartao, "", 0);
          retorno[j] = aux;
        }
      }
      return retorno;
    }
    return null;
  }

  /**
   * Writes the brands in the structured format that getCartoesCredito reads back. Every element
   * must be a BandeirasCartoes, or the cast fails. An empty array, or none (no brands configured,
   * as getCartoesCredito gives them), gives "<cartoes></cartoes>".
   */
  public static String montaXMLBandeiras(Object[] bandeiras) {
    // Each brand becomes cartao/bandeira/tipo/prazo in that order, matching the tags
    // getCartoesCredito looks up. The operation is written under tipo, and getCartoesCredito
    // passes tipo back as the second constructor argument, so a round trip keeps brand, operation
    // and term.
    StringBuilder buf = new StringBuilder();
    buf.append("<cartoes>");
    for(int i=0; bandeiras != null && i<bandeiras.length; i++) {
      BandeirasCartoes aux = (BandeirasCartoes) bandeiras[i];
      buf.append("<cartao>");
      buf.append("<bandeira>").append(aux.getBandeira()).append("</bandeira>");
      buf.append("<tipo>").append(aux.getOperacao()).append("</tipo>");
      buf.append("<prazo>").append(aux.getPrazo()).append("</prazo>");
      buf.append("</cartao>");
    }
    buf.append("</cartoes>");
    return buf.toString();
  }

  /**
   * Level count is separators plus one: a mask such as 9.99.999 has two dots and therefore three
   * levels.
   */
  public static int getQuantidadeNiveisPlanoConta() {
    String mascara = ParametrosGerais.getMascaraPlanoConta();
    return StringUtil.contaOcorrencias(mascara, '.')+1;
  }

  /**
   * Same rule as for plans of accounts, but read from the cost-centre mask, so the two hierarchies
   * can have different depths.
   */
  public static int getQuantidadeNiveisCentroCusto() {
    String mascara = ParametrosGerais.getMascaraCentroCusto();
    return StringUtil.contaOcorrencias(mascara, '.')+1;
  }


  /**
   * The first five legend colours are base colours passed through ScreenUtil.clarearCor with 125;
   * the last is plain orange. montaPanelLegenda pairs each colour with its meaning, so code that
   * paints rows with these constants should keep the same pairing.
   */
  public static final Color COR_PLANOCONTA_ERRADO                 = ScreenUtil.clarearCor(Color.YELLOW, 125);
  public static final Color COR_CENTROCUSTO_ERRADO                = ScreenUtil.clarearCor(Color.BLUE, 125);
  public static final Color COR_PLANOCONTA_CENTROCUSTO_ERRADO     = ScreenUtil.clarearCor(Color.RED, 125);
  public static final Color COR_PLANOCONTA_NAO_CONFIGURADO        = ScreenUtil.clarearCor(Color.GREEN, 125);
  public static final Color COR_CENTROCUSTO_NAO_CONFIGURADO       = ScreenUtil.clarearCor(Color.DARK_GRAY, 125);
  public static final Color COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO    = Color.ORANGE;
  /**
   * Builds two rows on a GridBagLayout: error states (plan, centre, both) on the first row and
   * not-configured states on the second. Each state is a 10x10 black-bordered swatch followed by a
   * 10-point label. A supplied panel is reused and given a GridBagLayout if it has another layout;
   * components it already holds are not removed, so calling this twice on one panel adds the items
   * again.
   */
  public static JPanel montaPanelLegenda(JPanel pnlLegenda) {
    if (pnlLegenda == null) {
      pnlLegenda = new JPanel(new GridBagLayout());
    } else if (!(pnlLegenda.getLayout() instanceof GridBagLayout)) {
      pnlLegenda.setLayout(new GridBagLayout());
    }

    // One constraints object is reused for every cell, and only gridx, gridy, weightx and fill
    // change. GridBagLayout copies the constraints when a component is added, so later changes do
    // not move components already placed.
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 1, 1, 1);
    c.weightx = 0;
    c.weighty = 0;

    JPanel pnlCorLegenda = new JPanel();
    pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
    pnlCorLegenda.setBackground(COR_PLANOCONTA_ERRADO);
    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
    pnlLegenda.add(pnlCorLegenda, c);

    JLabel lblLegenda = new JLabel("Plano de Contas incorreto");
    // The label keeps its look-and-feel font family and changes only size and style. The same
    // recipe repeats for every label below.
    Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
    lblLegenda.setFont(font);
    c.gridx++;
    pnlLegenda.add(lblLegenda, c);
    c.gridx++;
    // Two-space labels act as gaps between legend pairs and take a column of their own, so each
    // pair occupies three columns (swatch, text, gap).
    pnlLegenda.add(new JLabel("  "),c);

    pnlCorLegenda = new JPanel();
    pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
    pnlCorLegenda.setBackground(COR_CENTROCUSTO_ERRADO);
    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
    c.gridx++;
    pnlLegenda.add(pnlCorLegenda, c);

    lblLegenda = new JLabel("Centro de Custo incorreto");
    font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
    lblLegenda.setFont(font);
    c.gridx++;
    pnlLegenda.add(lblLegenda, c);
    c.gridx++;
    pnlLegenda.add(new JLabel("  "),c);

    pnlCorLegenda = new JPanel();
    pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
    pnlCorLegenda.setBackground(COR_PLANOCONTA_CENTROCUSTO_ERRADO);
    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
    c.gridx++;
    pnlLegenda.add(pnlCorLegenda, c);

    lblLegenda = new JLabel("Plano de Contas e Centro de Custo incorreto");
    font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
    lblLegenda.setFont(font);
    c.gridx++;
    pnlLegenda.add(lblLegenda, c);
    c.gridx++;
    // The empty label in column 8 is the only component with horizontal weight. GridBagLayout
    // applies weights per column, so this column takes all spare width for both rows and keeps the
    // legend packed to the left.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    pnlLegenda.add(new JLabel(""),c);

    // The second row restarts at column 0 with weight and fill reset, so its cells line up under
    // the first row's swatches and labels.
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    pnlCorLegenda = new JPanel();
    pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
    pnlCorLegenda.setBackground(COR_PLANOCONTA_NAO_CONFIGURADO);
    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
    pnlLegenda.add(pnlCorLegenda, c);

    lblLegenda = new JLabel("Plano de Contas não configurado");
    font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
    lblLegenda.setFont(font);
    c.gridx++;
    pnlLegenda.add(lblLegenda, c);
    c.gridx++;
    pnlLegenda.add(new JLabel("  "),c);

    pnlCorLegenda = new JPanel();
    pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
    pnlCorLegenda.setBackground(COR_CENTROCUSTO_NAO_CONFIGURADO);
    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
    c.gridx++;
    pnlLegenda.add(pnlCorLegenda, c);

    lblLegenda = new JLabel("Centro de Custo não configurado");
    font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
    lblLegenda.setFont(font);
    c.gridx++;
    pnlLegenda.add(lblLegenda, c);
    c.gridx++;
    pnlLegenda.add(new JLabel("  "),c);

    pnlCorLegenda = new JPanel();
    pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
    pnlCorLegenda.setBackground(COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
    c.gridx++;
    pnlLegenda.add(pnlCorLegenda, c);

    lblLegenda = new JLabel("Plano de Contas e Centro de Custo não configurado");
    font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
    lblLegenda.setFont(font);
    c.gridx++;
    pnlLegenda.add(lblLegenda, c);

    // The panel is returned so that callers who passed null get the new instance.
    return pnlLegenda;
  }


    /*
     * Builds the list of installments for a receivable or payable, splitting each amount
     * across them; the rounding remainder goes to the last installment.
     */
    public static ArrayList<ReceberPagarBean> gerarParcelas(
    		Double valorBruto, 
    		Double valorLiquido, 
    		Double valorIss, 
    		Double valorJuro, 
    		Double valorDesconto, 
    		Double valorAcrescimo, 
    		Double valorMulta,
            Double valorTaxa,                                                           
            Double valorIssRetido, 
            Double valorInssRetido, 
            Double valorCofinsRetido, 
            Double valorCsllRetido,                                                    
            Double valorIrrfRetido, 
            Double valorPisRetido, 
            Double outrasRetencoes,                                      
            Date dataInicial, 
            String pagarReceber,                                                     
            Set<FormaPagamentoParcelaBean> formaPagamentoParcelas) throws Exception
    {
        // Returns null for an invalid tipo or a null set and an empty list for an empty set.
        // Otherwise returns one ReceberPagarBean per set element, with each amount split evenly.
        ArrayList<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>();
        // Only P or R, in any case, is accepted; anything else shows a warning and returns null. A
        // null pagarReceber throws NullPointerException at this call.
        if (!pagarReceber.equalsIgnoreCase("P") && !pagarReceber.equalsIgnoreCase("R"))
        {    Funcoes.mensagem(Laboratorio.getInstancia(),"Tipo (Receber/Pagar) não informado.",Funcoes.MENSAGEM_AVISO);
             return null;
        }
        if (formaPagamentoParcelas == null )
        {return null;}
        // The installment count is the set size, so the set must hold one
        // FormaPagamentoParcelaBean per installment.
        int qtdeParc = formaPagamentoParcelas.size();
        if (qtdeParc > 0)
        {
            // Each total is first rounded to cents with HALF_UP, and a null total counts as zero.
            // new BigDecimal(double) carries the binary expansion of the double, which this
            // setScale trims.
            BigDecimal valorBrutoParc = (valorBruto != null) ? new BigDecimal(valorBruto.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorLiqParc = (valorLiquido != null) ? new BigDecimal(valorLiquido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorIssParc = (valorIss != null) ? new BigDecimal(valorIss.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorJuroParc = (valorJuro != null) ? new BigDecimal(valorJuro.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorDescontoParc = (valorDesconto != null) ? new BigDecimal(valorDesconto.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorAcrescimoParc = (valorAcrescimo != null) ? new BigDecimal(valorAcrescimo.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorMultaParc = (valorMulta != null) ? new BigDecimal(valorMulta.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorTaxaParc = (valorTaxa != null) ? new BigDecimal(valorTaxa.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorIssRetidoParc = (valorIssRetido != null) ? new BigDecimal(valorIssRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorInssRetidoParc = (valorInssRetido != null) ? new BigDecimal(valorInssRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorCofinsRetidoParc = (valorCofinsRetido != null) ? new BigDecimal(valorCofinsRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorCsllRetidoParc = (valorCsllRetido != null) ? new BigDecimal(valorCsllRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorIrrfRetidoParc = (valorIrrfRetido != null) ? new BigDecimal(valorIrrfRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal valorPisRetidoParc = (valorPisRetido != null) ? new BigDecimal(valorPisRetido.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);
            BigDecimal outrasRetencoesParc = (outrasRetencoes != null) ? new BigDecimal(outrasRetencoes.doubleValue()).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(0);

            // divide with only a RoundingMode keeps the dividend's scale of 2, so each share is
            // rounded to cents: 100.00 over 3 gives 33.33.
            BigDecimal divBrutoParc = valorBrutoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divLiqParc = valorLiqParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divIssParc = valorIssParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divJuroParc = valorJuroParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divDescontoParc = valorDescontoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divAcrescimoParc = valorAcrescimoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divMultaParc = valorMultaParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divTaxaParc = valorTaxaParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divIssRetidoParc = valorIssRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divInssRetidoParc = valorInssRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divCofinsRetidoParc = valorCofinsRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divCsllParc = valorCsllRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divIrrfRetidoParc = valorIrrfRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divPisRetidoParc = valorPisRetidoParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            BigDecimal divOutrasRetencoesParc = outrasRetencoesParc.divide(new BigDecimal(qtdeParc),RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);

            // From here the valor*Parc variables hold the remainder: total minus share times
            // count, e.g. 100.00 - 3 x 33.33 = 0.01. The remainder can be negative: 200.00 over 3
            // gives shares of 66.67 and a remainder of -0.01.
            valorBrutoParc = valorBrutoParc.setScale(2, RoundingMode.HALF_UP).subtract( divBrutoParc.multiply(new BigDecimal(qtdeParc)));
            valorLiqParc = valorLiqParc.setScale(2, RoundingMode.HALF_UP).subtract( divLiqParc.multiply(new BigDecimal(qtdeParc)));
            valorIssParc = valorIssParc.setScale(2, RoundingMode.HALF_UP).subtract( divIssParc.multiply(new BigDecimal(qtdeParc)));
            valorJuroParc = valorJuroParc.setScale(2, RoundingMode.HALF_UP).subtract( divJuroParc.multiply(new BigDecimal(qtdeParc)));
            valorDescontoParc = valorDescontoParc.setScale(2, RoundingMode.HALF_UP).subtract( divDescontoParc.multiply(new BigDecimal(qtdeParc)));
            valorAcrescimoParc = valorAcrescimoParc.setScale(2, RoundingMode.HALF_UP).subtract( divAcrescimoParc.multiply(new BigDecimal(qtdeParc)));
            valorMultaParc = valorMultaParc.setScale(2, RoundingMode.HALF_UP).subtract( divMultaParc.multiply(new BigDecimal(qtdeParc)));
            valorTaxaParc = valorTaxaParc.setScale(2, RoundingMode.HALF_UP).subtract( divTaxaParc.multiply(new BigDecimal(qtdeParc)));
            valorIssRetidoParc = valorIssRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divIssRetidoParc.multiply(new BigDecimal(qtdeParc)));
            valorInssRetidoParc = valorInssRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divInssRetidoParc.multiply(new BigDecimal(qtdeParc)));
            valorCofinsRetidoParc = valorCofinsRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divCofinsRetidoParc.multiply(new BigDecimal(qtdeParc)));
            valorCsllRetidoParc = valorCsllRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divCsllParc.multiply(new BigDecimal(qtdeParc)));
            valorIrrfRetidoParc = valorIrrfRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divIrrfRetidoParc.multiply(new BigDecimal(qtdeParc)));
            valorPisRetidoParc = valorPisRetidoParc.setScale(2, RoundingMode.HALF_UP).subtract( divPisRetidoParc.multiply(new BigDecimal(qtdeParc)));
            outrasRetencoesParc = outrasRetencoesParc.setScale(2, RoundingMode.HALF_UP).subtract( divOutrasRetencoesParc.multiply(new BigDecimal(qtdeParc)));

            // Array Parcelado, ordered by installment number
            Object[] arrayFormaPgtoParc = new FormaPagamentoParcelaBean[formaPagamentoParcelas.size()];
            // Places each element at index parcela-1 by scanning the whole set for each position.
            // Parcela numbers must run 1..n without gaps, because a position with no match stays
            // null and the loop below dereferences it.
            Object[] aux = formaPagamentoParcelas.toArray();
            for (int i = 0; i < aux.length; i++)
            {
                for (int j = 0; j < aux.length; j++)
                {
                    FormaPagamentoParcelaBean it = (FormaPagamentoParcelaBean) aux[j];
                    if (it.getParcela().intValue() == (i + 1))
                    {
                        arrayFormaPgtoParc[i] = it;
                        break;
                    }
                }
            }
            for (int i = 0; i < arrayFormaPgtoParc.length; i++)
            {
                FormaPagamentoParcelaBean fpg = (FormaPagamentoParcelaBean) arrayFormaPgtoParc[i];
                ReceberPagarBean beanRP = new ReceberPagarBean();
                beanRP.setParcela(fpg.getParcela());
                // The due date is dataInicial plus the element's own intervalo in days, so
                // intervals are offsets from the start date and not from the previous installment.
                beanRP.setDataVencimento( Funcoes.somaDias(dataInicial, fpg.getIntervalo()));
                beanRP.setInserir(true);
                // Only the last position gets share plus remainder. With 100.00 over 3 the
                // installments are 33.33, 33.33 and 33.34, which add back to the original.
                boolean temProx = i != arrayFormaPgtoParc.length - 1;
                beanRP.setIssValor( (temProx) ? divIssParc.doubleValue() : divIssParc.add(valorIssParc).doubleValue());
                beanRP.setValor( (temProx) ? divBrutoParc.doubleValue() : divBrutoParc.add(valorBrutoParc).doubleValue());
                beanRP.setValorJuro((temProx) ? divJuroParc.doubleValue() : divJuroParc.add(valorJuroParc).doubleValue());
                beanRP.setValorDesconto( (temProx) ? divDescontoParc.doubleValue() : divDescontoParc.add(valorDescontoParc).doubleValue());
                beanRP.setValorAcrescimo( (temProx) ? divAcrescimoParc.doubleValue() : divAcrescimoParc.add(valorAcrescimoParc).doubleValue());
                beanRP.setValorMulta( (temProx) ? divMultaParc.doubleValue() : divMultaParc.add(valorMultaParc).doubleValue());
                beanRP.setTaxa((temProx) ? divTaxaParc.doubleValue() : divTaxaParc.add(valorTaxaParc).doubleValue());
                beanRP.setIssRetidoValor( (temProx) ? divIssRetidoParc.doubleValue() : divIssRetidoParc.add(valorIssRetidoParc).doubleValue());
                beanRP.setInssRetidoValor( (temProx) ? divInssRetidoParc.doubleValue() : divInssRetidoParc.add(valorInssRetidoParc).doubleValue());
                beanRP.setCofinsRetidoValor( (temProx) ? divCofinsRetidoParc.doubleValue() : divCofinsRetidoParc.add(valorCofinsRetidoParc).doubleValue());
                beanRP.setCsllRetidoValor( (temProx) ? divCsllParc.doubleValue() : divCsllParc.add(valorCsllRetidoParc).doubleValue());
                beanRP.setIrrfRetidoValor( (temProx) ? divIrrfRetidoParc.doubleValue() : divIrrfRetidoParc.add(valorIrrfRetidoParc).doubleValue());
                beanRP.setPisRetidoValor( (temProx) ? divPisRetidoParc.doubleValue() : divPisRetidoParc.add(valorPisRetidoParc).doubleValue());
                // Tipo must be set before atualizaTotalSemRecalculo, which reads it to choose the
                // R or P sign rules. The percentages are computed after the total.
                beanRP.setTipo(pagarReceber);                
                beanRP = atualizaTotalSemRecalculo(beanRP);
                beanRP = (ReceberPagarBean)calculaPercentuais(beanRP);
                parcelas.add(beanRP);
            }
        }
        return parcelas;
    }


	/**
	 * Invoice variant. Splits gross, net, IPI, ICMS, discount and freight across the installments,
	 * using the price scale and rounding mode from ParametrosGerais. Balances the last
	 * installment's net total so the totals add up to valorLiquido, and spreads freight by
	 * tipoFrete. Returns null for an invalid tipo or a null set, and an empty list for an empty
	 * set.
	 */
	public static ArrayList<ReceberPagarBean> gerarParcelas(Double valorBruto, Double valorLiquido, Double valorIpi, 
			   Double valorIcms, Double valorDescontoNota, Double valorFreteNota, int tipoFrete, Date dataInicial,
			   String pagarReceber, Set<FormaPagamentoParcelaBean> formaPagamentoParcelas) throws Exception {
		ArrayList<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>();
		// P or R in any case is required; otherwise a warning is shown and null is returned.
		if ((pagarReceber.equalsIgnoreCase("P") || pagarReceber.equalsIgnoreCase("R"))) {
			if (formaPagamentoParcelas != null) {
				int qtdeParc = formaPagamentoParcelas.size();
				if (qtdeParc > 0) {
					// new BigDecimal(String.valueOf(x)) uses the double's shortest decimal text,
					// so 0.1 becomes exactly 0.1 before being rounded to the configured number of
					// places.
					BigDecimal valorBrutoParc = (valorBruto != null ? new BigDecimal(String.valueOf(valorBruto)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorLiqParc = (valorLiquido != null ? new BigDecimal(String.valueOf(valorLiquido)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorIpiParc = (valorIpi != null ? new BigDecimal(String.valueOf(valorIpi)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorIcmsParc = (valorIcms != null ? new BigDecimal(String.valueOf(valorIcms)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorDescParc = (valorDescontoNota != null ? new BigDecimal(String.valueOf(valorDescontoNota)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorFreteParc = (valorFreteNota != null ? new BigDecimal(String.valueOf(valorFreteNota)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					
					// The share keeps the configured scale: with 2 places, 100.00 over 3 gives
					// 33.33 under HALF_UP.
					BigDecimal divBrutoParc = valorBrutoParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divLiqParc = valorLiqParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divIpiParc = valorIpiParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divIcmsParc = valorIcmsParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divDescParc = valorDescParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divFreteParc = valorFreteParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					
					// Remainders are computed as in the first overload: rounded total minus share
					// times count.
					valorBrutoParc = valorBrutoParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divBrutoParc.multiply(new BigDecimal(qtdeParc)));
					valorLiqParc = valorLiqParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divLiqParc.multiply(new BigDecimal(qtdeParc)));
					valorIpiParc = valorIpiParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divIpiParc.multiply(new BigDecimal(qtdeParc)));
					valorIcmsParc = valorIcmsParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divIcmsParc.multiply(new BigDecimal(qtdeParc)));
					valorDescParc = valorDescParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divDescParc.multiply(new BigDecimal(qtdeParc)));
					valorFreteParc = valorFreteParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divFreteParc.multiply(new BigDecimal(qtdeParc)));
					
					// Orders the elements by parcela number as in the first overload. getParcela
					// is unboxed for the == test, so a null parcela throws.
					Object arrayFormaPgtoParc[]= new FormaPagamentoParcelaBean[formaPagamentoParcelas.size()];
					Object aux[] = formaPagamentoParcelas.toArray();
					for (int i=0; i<(aux.length); i++) {
						for(int j=0; j<(aux.length); j++) {
							FormaPagamentoParcelaBean it = (FormaPagamentoParcelaBean) aux[j];
							if (it.getParcela()==i+1) {
								arrayFormaPgtoParc[i] = it;
								break;
							}
						}
					}

					
					// Calculando a diferença da soma de das parcelas com o valor liquido
					BigDecimal somatorioValor = BigDecimal.ZERO;
					// somatorioValor accumulates the 2-decimal, floor-truncated valorTotal of the
					// installments already built. The last installment uses it in the balancing
					// step.
					for (int i = 0; i < arrayFormaPgtoParc.length; i++) {
						FormaPagamentoParcelaBean fpg = (FormaPagamentoParcelaBean) arrayFormaPgtoParc[i];
						ReceberPagarBean beanRP = new ReceberPagarBean();
						beanRP.setParcela(fpg.getParcela());
						beanRP.setDataVencimento(Funcoes.somaDias(dataInicial, fpg.getIntervalo()));
						beanRP.setInserir(true);
						// Every installment except the last takes these plain shares.
						BigDecimal valor = divBrutoParc;
						BigDecimal valorTotal = divLiqParc;
						BigDecimal valorIcmsAux = divIcmsParc;
						BigDecimal valorIpiAux = divIpiParc;
						BigDecimal valorDesconto = divDescParc;
						boolean temProx = (i!=arrayFormaPgtoParc.length-1);
						if(!temProx) { 	//Ultima parcela
							// The parameters are set to zero here because the last-installment
							// arithmetic builds BigDecimals from them; earlier installments never
							// read them.
							if (valorBruto == null) valorBruto = 0D;
							if (valorLiquido == null) valorLiquido = 0D;
							if (valorIcms == null) valorIcms = 0D;
							if (valorIpi == null) valorIpi = 0D;
							// The last gross amount is share plus remainder plus the difference
							// between the raw gross and its rounded form, which restores digits
							// cut by the configured scale. With 2 places, 100.004 over 3 gives
							// 33.33 + 0.01 + 0.004 = 33.344.
							valor = divBrutoParc.add(valorBrutoParc).add(new BigDecimal(String.valueOf(valorBruto)));
							valor = valor.subtract(
									(new BigDecimal(String.valueOf(valorBruto)).setScale(ParametrosGerais.getCasasPrecoExame(), 
											ParametrosGerais.getArredondamentoPrecoExame())));
							
							// Adding and then subtracting the same net value cancels out, so
							// valorTotal is share plus remainder at the configured scale.
							valorTotal = divLiqParc.add(valorLiqParc);
							valorTotal = valorTotal.add(new BigDecimal(String.valueOf(valorLiquido)));
							valorTotal = valorTotal.subtract(new BigDecimal(String.valueOf(valorLiquido))).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());

							// If the truncated totals so far plus this one miss valorLiquido, the
							// last total becomes valorLiquido minus what was already assigned.
							// With 4 places and 100 over 3, the first two totals of 33.3333 are
							// stored as 33.33, giving 66.66. The last computes 33.3334, the sum is
							// 99.9934, so it is replaced by 33.34.
							if(valorLiquido.doubleValue() != somatorioValor.add(valorTotal).doubleValue()) {
								BigDecimal decimalValorLiquido = new BigDecimal(String.valueOf(valorLiquido));
								valorTotal = decimalValorLiquido.subtract(somatorioValor);
							}							
							// As with the net value, the raw ICMS and IPI are added and subtracted
							// again, leaving share plus remainder. IPI is rounded to the
							// configured scale here; ICMS is rounded when it is stored.
							valorIcmsAux = divIcmsParc.add(valorIcmsParc).add(new BigDecimal(String.valueOf(valorIcms)));
							valorIcmsAux = valorIcmsAux.subtract(new BigDecimal(String.valueOf(valorIcms)));
							
							valorIpiAux = divIpiParc.add(valorIpiParc).add(new BigDecimal(String.valueOf(valorIpi)));
							valorIpiAux = valorIpiAux.subtract(new BigDecimal(String.valueOf(valorIpi)));
							
							valorIpiAux = valorIpiAux.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
							
							// The last discount is share plus remainder, with no raw-value
							// correction.
							valorDesconto = valorDesconto.add(valorDescParc);
						}
						beanRP.setValor(valor.doubleValue());
						// Stored totals are truncated to cents with FLOOR whatever the configured
						// scale. somatorioValor adds this same truncated value.
						beanRP.setValorTotal((valorTotal.setScale(2,RoundingMode.FLOOR)).doubleValue());
						beanRP.setValorIpi(valorIpiAux.doubleValue());
						beanRP.setValorIcms(valorIcmsAux.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).doubleValue());
						beanRP.setValorDesconto(valorDesconto.doubleValue());
						
						somatorioValor = somatorioValor.add(valorTotal.setScale(2,RoundingMode.FLOOR));
						
						// Freight by tipoFrete: 1 splits it with the remainder on the last
						// installment, 0 gives the whole invoice freight to index 0, 2 gives it to
						// the last index, and every other case gets 0. The whole-freight cases
						// store valorFreteNota as passed, which may be null.
						if (tipoFrete == 1) {
							beanRP.setValorFrete(temProx? divFreteParc.doubleValue() : (divFreteParc.add(valorFreteParc)).doubleValue());
						}
						else {
							if (tipoFrete == 0 && i == 0) {
								beanRP.setValorFrete(valorFreteNota);
							}
							else if (tipoFrete == 2 && i == arrayFormaPgtoParc.length-1) {
								beanRP.setValorFrete(valorFreteNota);
							}
							else {
								beanRP.setValorFrete(0D);
							}
						}
						beanRP.setTipo(pagarReceber);
						// Only the percentages are recomputed. atualizaTotalSemRecalculo is not
						// called here, so valorTotal stays the balanced value set above.
						beanRP = (ReceberPagarBean) FinanceiroUtil.calculaPercentuais(beanRP);
						parcelas.add(beanRP);
					}
				}
				return parcelas;
			}
		}
		else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Tipo (Receber/Pagar) não informado.", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		// Reached when formaPagamentoParcelas is null.
		return null;
	}



	/**
	 * Splits into qtdeParcelas installments without a payment-form set. Due dates come from a
	 * fixed day interval or, when intervaloDias is null, from consecutive months. Each
	 * installment's taxes are recomputed from the percentages over its own gross value, and the
	 * last installment absorbs the difference to the supplied tax totals.
	 */
	public static ArrayList<ReceberPagarBean> gerarParcelas(Double valorBruto, Double valorLiquido, Double percIrrf, 
			   Double percIss, Double percPis, Double percCsll, Double percCofins, Double percInss, Double valorIrrf, 
			   Double valorIss, Double valorPis, Double valorCsll, Double valorCofins, Double valorInss, Double valorJuro,
			   Double valorDesconto, Double valorAcrescimo, Double valorMulta, Double valorTaxa, String pagarReceber,
			   Date dataInicial, Integer qtdeParcelas, Integer intervaloDias) {
		ArrayList<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>();
		if ((pagarReceber.equalsIgnoreCase("P") || pagarReceber.equalsIgnoreCase("R"))) {
			// Scale and rounding mode come from the price parameters and apply to every amount and
			// tax value below.
			int casas = ParametrosGerais.getCasasPrecoExame();
			java.math.RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
			// A zero or negative count falls through to return null, not to an empty list. A null
			// qtdeParcelas throws when unboxed.
			if (qtdeParcelas>0) {
				// Double.toString gives the decimal text of the value, and a null amount counts as
				// zero.
				BigDecimal valorBrutoParc = (valorBruto != null ? new BigDecimal(valorBruto.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorLiqParc = (valorLiquido != null ? new BigDecimal(valorLiquido.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorJuroParc = (valorJuro != null ? new BigDecimal(valorJuro.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorDescontoParc = (valorDesconto != null ? new BigDecimal(valorDesconto.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorAcrescimoParc = (valorAcrescimo != null ? new BigDecimal(valorAcrescimo.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorMultaParc = (valorMulta != null ? new BigDecimal(valorMulta.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorTaxaParc = (valorTaxa != null ? new BigDecimal(valorTaxa.toString()) : new BigDecimal("0")).setScale(casas, round);
				
				// Shares keep the configured scale; the count is converted through its text form.
				BigDecimal divBrutoParc = valorBrutoParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divLiqParc = valorLiqParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divJuroParc = valorJuroParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divDescontoParc = valorDescontoParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divAcrescimoParc = valorAcrescimoParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divMultaParc = valorMultaParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divTaxaParc = valorTaxaParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				
				// Remainder per amount, added only to the last installment.
				valorBrutoParc = valorBrutoParc.setScale(casas, round).subtract(divBrutoParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorLiqParc = valorLiqParc.setScale(casas, round).subtract(divLiqParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorJuroParc = valorJuroParc.setScale(casas, round).subtract(divJuroParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorDescontoParc = valorDescontoParc.setScale(casas, round).subtract(divDescontoParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorAcrescimoParc = valorAcrescimoParc.setScale(casas, round).subtract(divAcrescimoParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorMultaParc = valorMultaParc.setScale(casas, round).subtract(divMultaParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorTaxaParc = valorTaxaParc.setScale(casas, round).subtract(divTaxaParc.multiply(new BigDecimal(qtdeParcelas.toString())));

				for (int i=0; i<qtdeParcelas; i++) {
					ReceberPagarBean beanRP = new ReceberPagarBean();
					beanRP.setParcela(i+1);
					// Installment i (counting from 0) is due i months, or i times intervaloDias
					// days, after dataInicial, so the first installment falls on dataInicial
					// itself.
					if(intervaloDias==null) {
						beanRP.setDataVencimento(Funcoes.somaMeses(dataInicial, i));
					} else {
						beanRP.setDataVencimento(Funcoes.somaDias(dataInicial, intervaloDias*i));
					}
					beanRP.setInserir(true);
					boolean temProx = (i!=qtdeParcelas-1);
					beanRP.setValor(temProx? divBrutoParc.doubleValue() : divBrutoParc.add(valorBrutoParc).doubleValue());
					beanRP.setValorJuro(temProx? divJuroParc.doubleValue() : divJuroParc.add(valorJuroParc).doubleValue());
					beanRP.setValorDesconto(temProx? divDescontoParc.doubleValue() : divDescontoParc.add(valorDescontoParc).doubleValue());
					beanRP.setValorAcrescimo(temProx? divAcrescimoParc.doubleValue() : divAcrescimoParc.add(valorAcrescimoParc).doubleValue());
					beanRP.setValorMulta(temProx? divMultaParc.doubleValue() : divMultaParc.add(valorMultaParc).doubleValue());
					beanRP.setTaxa(temProx? divTaxaParc.doubleValue() : divTaxaParc.add(valorTaxaParc).doubleValue());

					BigDecimal percIrrfParc = (percIrrf != null ? new BigDecimal(percIrrf.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percIssParc = (percIss != null ? new BigDecimal(percIss.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percPisParc = (percPis != null ? new BigDecimal(percPis.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percCsllParc = (percCsll != null ? new BigDecimal(percCsll.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percCofinsParc = (percCofins != null ? new BigDecimal(percCofins.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percInssParc = (percInss != null ? new BigDecimal(percInss.toString()) : new BigDecimal("0")).setScale(casas, round);
					
					// Each tax is the percentage applied to this installment's gross value, which
					// for the last installment already includes the gross remainder; e.g. 10% of
					// 50.00 gives 5.00.
					BigDecimal divIrrfParc = percIrrfParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divIssParc = percIssParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divPisParc = percPisParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divCsllParc = percCsllParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divCofinsParc = percCofinsParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divInssParc = percInssParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					
					
					// The same variables are reused for the tax remainder: supplied tax total
					// minus this installment's tax times the count. It is computed in every
					// iteration but added only on the last. With IRRF 15.01 over three
					// installments of 50.00 at 10%, the last IRRF is 5.00 + 0.01 = 5.01.
					percIrrfParc = new BigDecimal(valorIrrf != null ? valorIrrf.toString() : "0").setScale(casas, round).subtract(divIrrfParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percIssParc = new BigDecimal(valorIss != null ? valorIss.toString() : "0").setScale(casas, round).subtract(divIssParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percPisParc = new BigDecimal(valorPis != null ? valorPis.toString() : "0").setScale(casas, round).subtract(divPisParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percCsllParc = new BigDecimal(valorCsll != null ? valorCsll.toString() : "0").setScale(casas, round).subtract(divCsllParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percCofinsParc = new BigDecimal(valorCofins != null ? valorCofins.toString() : "0").setScale(casas, round).subtract(divCofinsParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percInssParc = new BigDecimal(valorInss != null ? valorInss.toString() : "0").setScale(casas, round).subtract(divInssParc.multiply(new BigDecimal(qtdeParcelas.toString())));

					beanRP.setIrrfValor(temProx? divIrrfParc.doubleValue() : divIrrfParc.add(percIrrfParc).doubleValue());
					beanRP.setIssValor(temProx? divIssParc.doubleValue() : divIssParc.add(percIssParc).doubleValue());
					beanRP.setPisValor(temProx? divPisParc.doubleValue() : divPisParc.add(percPisParc).doubleValue());
					beanRP.setCsllValor(temProx? divCsllParc.doubleValue() : divCsllParc.add(percCsllParc).doubleValue());
					beanRP.setCofinsValor(temProx? divCofinsParc.doubleValue() : divCofinsParc.add(percCofinsParc).doubleValue());
					beanRP.setInssValor(temProx? divInssParc.doubleValue() : divInssParc.add(percInssParc).doubleValue());
					
					// The percentages are copied as given, without the rounding applied to the
					// value shares.
					beanRP.setIrrfPercentual(percIrrf != null ? percIrrf.doubleValue() : 0D);
					beanRP.setIssPercentual(percIss != null ? percIss.doubleValue() : 0D);
					beanRP.setPisPercentual(percPis != null ? percPis.doubleValue() : 0D);
					beanRP.setCsllPercentual(percCsll != null ? percCsll.doubleValue() : 0D);
					beanRP.setCofinsPercentual(percCofins != null ? percCofins.doubleValue() : 0D);
					beanRP.setInssPercentual(percInss != null ? percInss.doubleValue() : 0D);
					
					beanRP.setTipo(pagarReceber);
					// Tipo is set first because both follow-up calls depend on it: the total uses
					// the R/P sign rules and the percentages use the net base.
					beanRP = FinanceiroUtil.atualizaTotalSemRecalculo(beanRP);
					beanRP = (ReceberPagarBean) FinanceiroUtil.calculaPercentuais(beanRP);
					parcelas.add(beanRP);
				}
				return parcelas;
			}
		}
		else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Tipo (Receber/Pagar) não informado.", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		// Reached when qtdeParcelas is zero or negative.
		return null;
	}


    /**
     * Busca pela configuração da Conta Caixa padrão
     *
     * @param filial
     * @return a Conta Caixa encontrada, ou null se nenhuma for encontrada
     */
    public static ContaCorrenteBean getContaCaixaPadrao(String filial) {
        // Resolution order: first the numeric local parameter contaCaixa, else the general
        // parameter, loaded for the given filial. If that account is missing or inactive, the
        // first active account of type X for the filial, found by query. Failures along the way
        // show messages and the method carries on.
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        StringBuffer buf = new StringBuffer("");
        int codigo = -1;
        ContaCorrenteBean bean = null;

        // The local parameter wins only when it is present and numeric; otherwise ParametrosGerais
        // supplies the code. A code of -1 skips the direct load.
        if (ParametrosLocais.getParametro("contaCaixa") != null && Funcoes.isNumeric(ParametrosLocais.getParametro("contaCaixa"))) {
            codigo = Integer.parseInt(ParametrosLocais.getParametro("contaCaixa"));
        } else {
            codigo = ParametrosGerais.getContaCaixa();
        }
        if (codigo > -1) {
            try {
                // An empty filial means Variaveis.filialPadrao, here and in the query and reload
                // below.
                bean = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial, String.valueOf(codigo));
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os dados da Conta Caixa: " + codigo + ".\n" + e.getMessage(), e.getStackTrace());
            }
        }
        // Only an active account is returned from the configured code; an inactive or missing one
        // leads to the type-X search.
        if (bean != null && !bean.getInativa()) {
            return bean;
        }
        buf.delete(0, buf.length());
        // Filial and type are concatenated into the SQL text. Filial is written without quotes, so
        // it must be numeric text. The type comparison is case-insensitive because upper is
        // applied to both sides.
        buf.append("select cco_reduzido from contacorrente where fil_codigo = ");
        buf.append(Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial);
        buf.append(" and upper(cco_tipo) = upper('");
        buf.append("X");
        buf.append("') and cco_inativa = false ");
        try {
            rs = Conexao.executeQuery(st, buf.toString());
            // Only the first row is read. The query has no ORDER BY, so when several active type-X
            // accounts exist, which one is chosen depends on the database. When no row matches,
            // codigo keeps its earlier value.
            if (rs.next()) {
                codigo = rs.getInt("cco_reduzido");
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar por uma Conta Caixa.\n" + e.getMessage(), e.getStackTrace());
        }
        if (codigo > -1) {
            try {
                bean = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial, String.valueOf(codigo));
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os dados da Conta Caixa: " + codigo + ".\n" + e.getMessage(), e.getStackTrace());
            }
        } else {
            // Shown only when codigo is still -1, meaning neither parameter nor query produced a
            // code.
            Funcoes.mensagem(Laboratorio.getInstancia(), "Nenuma Conta Caixa padrão foi encontrada, verifique a configuração da estação.", Funcoes.MENSAGEM_ERRO);
        }
        // May be null. May also be the bean loaded again from the configured code, when the query
        // found no other account.
        return bean;
    }


    /**
     * Reads cco_inativa for one account using the caller's Statement. Both keys are concatenated
     * unquoted, so they must be numeric text. No matching row gives false, and SQL errors reach
     * the caller.
     */
    public static boolean contaInativa(Statement st, String filial, String codigoConta) throws SQLException {
        StringBuilder bui = new StringBuilder("select cco_inativa from contacorrente ");

        bui.append(" where fil_codigo = ").append(filial);
        bui.append(" and cco_reduzido = ").append(codigoConta);
        ResultSet rs = Conexao.executeQuery(st, bui);
        return rs.next() ? rs.getBoolean(1) : false;
    }


    /**
     * Returns the account's hpa_codigo, or null when no row matches. A row whose column is SQL
     * NULL yields 0, because ResultSet.getInt returns 0 for NULL.
     */
    public static Integer getHistoricoPadrao(Statement st, String filial, String codigoConta) throws SQLException {
        StringBuilder bui = new StringBuilder("select hpa_codigo from contacorrente ");

        bui.append(" where fil_codigo = ").append(filial);
        bui.append(" and cco_reduzido = ").append(codigoConta);
        ResultSet rs = Conexao.executeQuery(st, bui);
        return rs.next() ? Integer.valueOf(rs.getInt("hpa_codigo")) : null;
    }


    /**
     * Atualiza os totais sem chamar algum recálculo adicional
     *
     * @param titulo
     */
    public static ReceberPagarBean atualizaTotalSemRecalculo(ReceberPagarBean titulo) {
        // Computes valorTotal from the stored components without recalculating fines, interest or
        // taxes, using the configured price scale and rounding. Values go through Double.toString,
        // so each enters as its decimal text; null fields count as zero, and a null tipo throws.
        BigDecimal valor = null;
        int arredond = ParametrosGerais.getCasasPrecoExame();
        RoundingMode mode = ParametrosGerais.getArredondamentoPrecoExame();

        valor = new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString());
        // For R, the surcharges and freight add, and the five federal taxes plus the six
        // retentions subtract; issValor is not part of the sum. E.g. valor 100, juro 2, desconto 5
        // and pis 0.65 give 96.35.
        if (titulo.getTipo().equalsIgnoreCase("R")) {
            valor = valor.add(new BigDecimal(titulo.getValorMulta() == null ? "0" : titulo.getValorMulta().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorJuro() == null ? "0" : titulo.getValorJuro().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorAcrescimo() == null ? "0" : titulo.getValorAcrescimo().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getValorDesconto() == null ? "0" : titulo.getValorDesconto().toString()));
            valor = valor.add(new BigDecimal(titulo.getTaxa() == null ? "0" : titulo.getTaxa().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorFrete() == null ? "0" : titulo.getValorFrete().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getCofinsValor() == null ? "0" : titulo.getCofinsValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getCsllValor() == null ? "0" : titulo.getCsllValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getInssValor() == null ? "0" : titulo.getInssValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getIrrfValor() == null ? "0" : titulo.getIrrfValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getPisValor() == null ? "0" : titulo.getPisValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getIssRetidoValor() == null ? "0" : titulo.getIssRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getInssRetidoValor() == null ? "0" : titulo.getInssRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getCofinsRetidoValor() == null ? "0" : titulo.getCofinsRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getCsllRetidoValor() == null ? "0" : titulo.getCsllRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getIrrfRetidoValor() == null ? "0" : titulo.getIrrfRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getPisRetidoValor() == null ? "0" : titulo.getPisRetidoValor().toString()));
        } else {
            // Any tipo other than R (case-insensitive) follows these rules: surcharges, freight,
            // ICMS and IPI add, and taxes and retentions are ignored.
            valor = valor.add(new BigDecimal(titulo.getValorMulta() == null ? "0" : titulo.getValorMulta().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorJuro() == null ? "0" : titulo.getValorJuro().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorAcrescimo() == null ? "0" : titulo.getValorAcrescimo().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getValorDesconto() == null ? "0" : titulo.getValorDesconto().toString()));
            valor = valor.add(new BigDecimal(titulo.getTaxa() == null ? "0" : titulo.getTaxa().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorFrete() == null ? "0" : titulo.getValorFrete().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorIcms() == null ? "0" : titulo.getValorIcms().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorIpi() == null ? "0" : titulo.getValorIpi().toString()));
        }
        valor = valor.setScale(arredond, mode);
        titulo.setValorTotal(valor.doubleValue());
        return titulo;
    }


    /**
     * Atualiza os totais sem chamar algum recálculo adicional
     *
     * @param titulo
     */
    public static LancamentoBean atualizaTotalSemRecalculo(LancamentoBean titulo) {
        // Launch total at 2 decimals HALF_UP. For C, fine, interest and surcharge add and the
        // discount subtracts. For any other tipo every sign flips, so valor 100 with juro 2 gives
        // 98.00.
        BigDecimal valor = null;

        // new BigDecimal(double) takes the binary value of the double; the final setScale rounds
        // it back to cents.
        valor = new BigDecimal(titulo.getValor() == null ? 0 : titulo.getValor().doubleValue());
        if (titulo.getTipo().equalsIgnoreCase("C")) {
            valor = valor.add(new BigDecimal(titulo.getValorMulta() == null ? 0.00 : titulo.getValorMulta().doubleValue()));
            valor = valor.add(new BigDecimal(titulo.getValorJuro() == null ? 0.00 : titulo.getValorJuro().doubleValue()));
            valor = valor.add(new BigDecimal(titulo.getValorAcrescimo() == null ? 0.00 : titulo.getValorAcrescimo().doubleValue()));
            valor = valor.subtract(new BigDecimal(titulo.getValorDesconto() == null ? 0.00 : titulo.getValorDesconto().doubleValue()));
        } else {
            valor = valor.subtract(new BigDecimal(titulo.getValorMulta() == null ? 0.00 : titulo.getValorMulta().doubleValue()));
            valor = valor.subtract(new BigDecimal(titulo.getValorJuro() == null ? 0.00 : titulo.getValorJuro().doubleValue()));
            valor = valor.subtract(new BigDecimal(titulo.getValorAcrescimo() == null ? 0.00 : titulo.getValorAcrescimo().doubleValue()));
            valor = valor.add(new BigDecimal(titulo.getValorDesconto() == null ? 0.00 : titulo.getValorDesconto().doubleValue()));
        }
        valor = valor.setScale(2, RoundingMode.HALF_UP);
        titulo.setValorTotal(valor.doubleValue());
        return titulo;
    }


    /**
     * Anything that is not a ReceberPagarBean is cast to LancamentoBean, so any other
     * AbstractThreadBean type throws ClassCastException. The other dispatchers below follow the
     * same rule.
     */
    public static AbstractThreadBean atualizaTotal(AbstractThreadBean titulo) {
        if (titulo instanceof ReceberPagarBean) {
            return atualizaTotal((ReceberPagarBean) titulo);
        } else {
            return atualizaTotal((LancamentoBean) titulo);
        }
    }


    /**
     * Unlike atualizaTotalSemRecalculo, this always rounds to 2 decimals HALF_UP and, for P, adds
     * the five federal taxes instead of ignoring them. ICMS and IPI are left out for both tipos.
     */
    private static AbstractThreadBean atualizaTotal(ReceberPagarBean titulo) {
        BigDecimal valor = new BigDecimal(0);

        valor = valor.add(titulo.getValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValor().doubleValue()));
        // For R, valor 100 with pis 0.65 and issRetido 2 gives 97.35.
        if (titulo.getTipo().equalsIgnoreCase("R")) {
            valor = valor.add(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
            valor = valor.add(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
            valor = valor.add(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
            valor = valor.subtract(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
            valor = valor.add(titulo.getTaxa() == null ? new BigDecimal(0) : new BigDecimal(titulo.getTaxa().doubleValue()));
            valor = valor.add(titulo.getValorFrete() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorFrete().doubleValue()));
            valor = valor.subtract(titulo.getCofinsValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor().doubleValue()));
            valor = valor.subtract(titulo.getCsllValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor().doubleValue()));
            valor = valor.subtract(titulo.getInssValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor().doubleValue()));
            valor = valor.subtract(titulo.getIrrfValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor().doubleValue()));
            valor = valor.subtract(titulo.getPisValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor().doubleValue()));
            valor = valor.subtract(titulo.getIssRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIssRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getInssRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getInssRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getCofinsRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getCsllRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCsllRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getIrrfRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getPisRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getPisRetidoValor().doubleValue()));
        } else {
            // For P the federal taxes add and the retentions subtract: valor 100 with pis 0.65 and
            // issRetido 2 gives 98.65.
            valor = valor.add(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
            valor = valor.add(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
            valor = valor.add(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
            valor = valor.subtract(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
            valor = valor.add(titulo.getTaxa() == null ? new BigDecimal(0) : new BigDecimal(titulo.getTaxa().doubleValue()));
            valor = valor.add(titulo.getValorFrete() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorFrete().doubleValue()));
            valor = valor.add(titulo.getCofinsValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor().doubleValue()));
            valor = valor.add(titulo.getCsllValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor().doubleValue()));
            valor = valor.add(titulo.getInssValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor().doubleValue()));
            valor = valor.add(titulo.getIrrfValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor().doubleValue()));
            valor = valor.add(titulo.getPisValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor().doubleValue()));
            valor = valor.subtract(titulo.getIssRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIssRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getInssRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getInssRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getCofinsRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getCsllRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCsllRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getIrrfRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getPisRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getPisRetidoValor().doubleValue()));
        }
        valor = valor.setScale(2, RoundingMode.HALF_UP);
        titulo.setValorTotal(valor.doubleValue());
        return titulo;
    }


    /**
     * Launch total with the same signs for every tipo: fine, interest and surcharge add, and the
     * discount subtracts. atualizaTotalSemRecalculo(LancamentoBean) flips the signs for non-C
     * launches instead.
     */
    private static AbstractThreadBean atualizaTotal(LancamentoBean titulo) {
        BigDecimal valor = new BigDecimal(0);

        valor = valor.add(titulo.getValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValor().doubleValue()));
        valor = valor.add(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
        valor = valor.add(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
        valor = valor.add(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
        valor = valor.subtract(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
        valor = valor.setScale(2, RoundingMode.HALF_UP);
        titulo.setValorTotal(valor.doubleValue());
        return titulo;
    }


    /**
     *
     * @param titulo
     * @return o total sem levar em consideração os impostos
     */
    public static Double getTotalSemImpostos(ReceberPagarBean titulo) {
        // Ignores taxes, fees and freight. R gives the positive sum of valor plus fine, interest
        // and surcharge, minus discount. Any other tipo gives the same amount negated, so a
        // payable with valor 100 and desconto 10 returns -90.00.
        BigDecimal valor = new BigDecimal(0);

        if (titulo.getTipo().equalsIgnoreCase("R")) {
            valor = valor.add(titulo.getValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValor().doubleValue()));
            valor = valor.add(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
            valor = valor.add(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
            valor = valor.add(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
            valor = valor.subtract(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
        } else {
            valor = valor.subtract(titulo.getValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValor().doubleValue()));
            valor = valor.subtract(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
            valor = valor.subtract(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
            valor = valor.subtract(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
            valor = valor.add(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
        }
        valor = valor.setScale(2, RoundingMode.HALF_UP);
        return valor.doubleValue();
    }


    /**
     * Dispatches by type as atualizaTotal does.
     */
    public static AbstractThreadBean atualizaValores(AbstractThreadBean titulo, Date dataConciliacao) {
        if (titulo instanceof ReceberPagarBean) {
            return atualizaValores((ReceberPagarBean) titulo, dataConciliacao);
        } else {
            return atualizaValores((LancamentoBean) titulo, dataConciliacao);
        }
    }


	/**
	 * Recalculates the charges for settlement on dataConciliacao, then overwrites valorTotal with
	 * its own sum. Returns the bean unchanged when the bean, its due date or the date is null.
	 */
	public static AbstractThreadBean atualizaValores(ReceberPagarBean titulo,Date dataConciliacao){
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}
		
		// Fine, interest and surcharge are recalculated only when dataConciliacao is strictly
		// after the due date; on or before it, those fields keep their stored values. The
		// comparison includes the time of day. The fine must come before interest because
		// calculaJuros may add the fine to its base.
		if (dataConciliacao.compareTo(titulo.getDataVencimento())>0){
			titulo = (ReceberPagarBean) calculaMulta(titulo, dataConciliacao);
			titulo = (ReceberPagarBean) calculaJuros(titulo, dataConciliacao);
			titulo = (ReceberPagarBean) calculaAcrescimo(titulo,dataConciliacao);
		}
		
		// The discount is recalculated on every call, whatever the date.
		titulo = (ReceberPagarBean) calculaDesconto(titulo);
		
		// This total ignores tipo: taxes and retentions always subtract, the fee adds, and freight
		// and issValor are left out. It replaces the total that each calcula step stored through
		// atualizaTotal.
		BigDecimal valor = new BigDecimal(0);
		valor = valor.add((titulo.getValor()==null?new BigDecimal(0):new BigDecimal(titulo.getValor())));
		valor = valor.add((titulo.getValorMulta()==null?new BigDecimal(0):new BigDecimal(titulo.getValorMulta())));
		valor = valor.add((titulo.getValorJuro()==null?new BigDecimal(0):new BigDecimal(titulo.getValorJuro())));
		valor = valor.add((titulo.getValorAcrescimo()==null?new BigDecimal(0):new BigDecimal(titulo.getValorAcrescimo())));
		valor = valor.subtract((titulo.getValorDesconto()==null?new BigDecimal(0):new BigDecimal(titulo.getValorDesconto())));
		valor = valor.add((titulo.getTaxa()==null?new BigDecimal(0):new BigDecimal(titulo.getTaxa())));
		valor = valor.subtract((titulo.getIrrfValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIrrfValor())));
		valor = valor.subtract((titulo.getInssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getInssValor())));
		valor = valor.subtract((titulo.getCofinsValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCofinsValor())));
		valor = valor.subtract((titulo.getPisValor()==null?new BigDecimal(0):new BigDecimal(titulo.getPisValor())));
		valor = valor.subtract((titulo.getCsllValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCsllValor())));
		valor = valor.subtract((titulo.getIssRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIssRetidoValor())));
		valor = valor.subtract((titulo.getInssRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getInssRetidoValor())));
		valor = valor.subtract((titulo.getCofinsRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCofinsRetidoValor())));
		valor = valor.subtract((titulo.getCsllRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCsllRetidoValor())));
		valor = valor.subtract((titulo.getIrrfRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIrrfRetidoValor())));
		valor = valor.subtract((titulo.getPisRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getPisRetidoValor())));
		valor = valor.setScale(2,RoundingMode.HALF_UP);
		
		titulo.setValorTotal(valor.doubleValue());
		
		return titulo;
	}

	
	/**
	 * Runs all four calculations whatever the dates; each one decides for itself what the date
	 * means. The total is then rebuilt from valor and the four charges only.
	 */
	private static AbstractThreadBean atualizaValores(LancamentoBean titulo,Date dataConciliacao){
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}
		
		titulo = (LancamentoBean) calculaMulta(titulo, dataConciliacao);
		titulo = (LancamentoBean) calculaJuros(titulo, dataConciliacao);
		titulo = (LancamentoBean) calculaAcrescimo(titulo,dataConciliacao);
		titulo = (LancamentoBean) calculaDesconto(titulo);
		
		BigDecimal valor = new BigDecimal(0);
		valor = valor.add((titulo.getValor()==null?new BigDecimal(0):new BigDecimal(titulo.getValor())));
		valor = valor.add((titulo.getValorMulta()==null?new BigDecimal(0):new BigDecimal(titulo.getValorMulta())));
		valor = valor.add((titulo.getValorJuro()==null?new BigDecimal(0):new BigDecimal(titulo.getValorJuro())));
		valor = valor.add((titulo.getValorAcrescimo()==null?new BigDecimal(0):new BigDecimal(titulo.getValorAcrescimo())));
		valor = valor.subtract((titulo.getValorDesconto()==null?new BigDecimal(0):new BigDecimal(titulo.getValorDesconto())));
		valor = valor.setScale(2,RoundingMode.HALF_UP);
		
		titulo.setValorTotal(valor.doubleValue());
		
		return titulo;
	}

	
	/**
	 * Dispatches by type as atualizaTotal does.
	 */
	public static AbstractThreadBean calculaMulta(AbstractThreadBean titulo,Date dataConciliacao) {
		if (titulo instanceof ReceberPagarBean){
			return calculaMulta((ReceberPagarBean)titulo, dataConciliacao);
		}else{
			return calculaMulta((LancamentoBean)titulo, dataConciliacao);
		}
	}

	
	/**
	 * The fine is a flat percentage of the net value and does not grow with the number of days
	 * late. Returns the bean unchanged when it or its due date is null; a null dataConciliacao
	 * applies the fine unconditionally.
	 */
	private static AbstractThreadBean calculaMulta(ReceberPagarBean titulo,Date dataConciliacao) {
		if (titulo==null || titulo.getDataVencimento()==null) {
			return titulo;
		}
		
		BigDecimal valor = new BigDecimal(0).setScale(4);
		// The base is valor minus IRRF, ISS, PIS, COFINS, CSLL and INSS; the retentions are not
		// subtracted here.
		valor = valor.add(titulo.getValor()==null?new BigDecimal(0):new BigDecimal(titulo.getValor()));
		valor = valor.subtract(titulo.getIrrfValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIrrfValor()));
		valor = valor.subtract(titulo.getIssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIssValor()));
		valor = valor.subtract(titulo.getPisValor()==null?new BigDecimal(0):new BigDecimal(titulo.getPisValor()));
		valor = valor.subtract(titulo.getCofinsValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCofinsValor()));
		valor = valor.subtract(titulo.getCsllValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCsllValor()));
		valor = valor.subtract(titulo.getInssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getInssValor()));
		BigDecimal percMulta = new BigDecimal(0).setScale(4);

		percMulta = percMulta.add(new BigDecimal(titulo.getPercentualMulta()==null?0:titulo.getPercentualMulta()).setScale(4,RoundingMode.HALF_UP));

		int dias = 0;
		if (dataConciliacao!=null){
			// daysBetween runs from the due date to dataConciliacao, so a late settlement gives a
			// positive count.
			dias = Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao);
		}
		
		// For a late settlement or no date, fine = base x percentualMulta / 100; e.g. base 100 at
		// 2% gives 2.00. Settlement on the due date gives zero.
		if (dias>0 || dataConciliacao==null){
			percMulta = (valor.multiply(percMulta)).divide(new BigDecimal(100).setScale(4),RoundingMode.HALF_UP);
		}else if (dias==0){
			percMulta = new BigDecimal(0.0);
		}
		
		percMulta = percMulta.setScale(2,RoundingMode.HALF_UP);
		
		// A negative result, from a negative base or percentage, is stored as zero.
		if (percMulta.doubleValue()<0){
			titulo.setValorMulta(0.0);
		}else{
			titulo.setValorMulta(percMulta.doubleValue());
		}
		// The stored total is refreshed through atualizaTotal, the 2-decimal version.
		atualizaTotal(titulo);
		return titulo;
	}

	
	/**
	 * Launch fine. The base is valor alone, and a null dataConciliacao returns the bean unchanged
	 * instead of applying the fine as the receivable version does.
	 */
	private static AbstractThreadBean calculaMulta(LancamentoBean titulo,Date dataConciliacao) {
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}
		
		BigDecimal valor = new BigDecimal(0).setScale(4);
		valor = valor.add(titulo.getValor()==null?new BigDecimal(0):new BigDecimal(titulo.getValor()));
		BigDecimal percMulta = new BigDecimal(0).setScale(4);

		percMulta = percMulta.add(new BigDecimal(titulo.getPercentualMulta()==null?0:titulo.getPercentualMulta()).setScale(4,RoundingMode.HALF_UP));

		int dias = 0;
		dias = Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao);
		
		if (dias>0){
			percMulta = (valor.multiply(percMulta)).divide(new BigDecimal(100).setScale(4),RoundingMode.HALF_UP);
		}else if (dias==0){
			percMulta = new BigDecimal(0.0);
		}
		
		percMulta = percMulta.setScale(2,RoundingMode.HALF_UP);
		
		if (percMulta.doubleValue()<0){
			titulo.setValorMulta(0.0);
		}else{
			titulo.setValorMulta(percMulta.doubleValue());
		}
		atualizaTotal(titulo);
		return titulo;
	}

	
	/**
	 * Dispatches by type as atualizaTotal does.
	 */
	public static AbstractThreadBean calculaJuros(AbstractThreadBean titulo, Date dataConciliacao) {
		if (titulo instanceof ReceberPagarBean){
			return calculaJuros((ReceberPagarBean)titulo, dataConciliacao);
		}else{
			return calculaJuros((LancamentoBean)titulo, dataConciliacao);
		}
	}

	
	/**
	 * Compound interest on the net value for the time between the due date and dataConciliacao,
	 * using percentualJuro per period of tipoJuro. Returns the bean unchanged when it, its due
	 * date or the date is null.
	 */
	private static AbstractThreadBean calculaJuros(ReceberPagarBean titulo, Date dataConciliacao) {
		BigDecimal valorJuros = new BigDecimal(0.0);
		
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}

		// The base is valor minus the same six taxes calculaMulta uses; new BigDecimal(Double)
		// reads the double's binary value.
		BigDecimal valor = new BigDecimal(0.0);
		valor = valor.add(titulo.getValor()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValor()));
		valor = valor.subtract(titulo.getIrrfValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIrrfValor()));
		valor = valor.subtract(titulo.getIssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIssValor()));
		valor = valor.subtract(titulo.getPisValor()==null?new BigDecimal(0):new BigDecimal(titulo.getPisValor()));
		valor = valor.subtract(titulo.getCofinsValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCofinsValor()));
		valor = valor.subtract(titulo.getCsllValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCsllValor()));
		valor = valor.subtract(titulo.getInssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getInssValor()));
		
		BigDecimal valorMulta = new BigDecimal(0.0);
		valorMulta = valorMulta.add(titulo.getValorMulta()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValorMulta()));

		BigDecimal perc = new BigDecimal(0.0);
		perc = perc.add(titulo.getPercentualJuro()==null?new BigDecimal(0.0):new BigDecimal(titulo.getPercentualJuro()));

		String tipoJuro="";
		tipoJuro = titulo.getTipoJuro()==null?"":titulo.getTipoJuro();
		// Tipo V means a fixed interest amount: valorJuro is left as stored and only the
		// percentage is zeroed.
		if (tipoJuro.equalsIgnoreCase("V")){
			titulo.setPercentualJuro(0.0);
		}else{
			// Settlement before the due date clears the interest and returns without updating the
			// total. Settlement on the same day continues and, with a zero period, yields zero
			// interest.
			if (dataConciliacao.before(titulo.getDataVencimento())){
				titulo.setValorJuro(0.0);
				return titulo;
			}

			// When usarValorMulta is set, the stored fine joins the base, so the fine must already
			// be current; this is why atualizaValores calls calculaMulta first.
			if ((titulo.getUsarValorMulta()!=null) && titulo.getUsarValorMulta()){
				valor = valor.add(titulo.getValorMulta()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValorMulta()));
			}
			
			// A tipoJuro other than D, M or A gives a period of 0, and (1+p)^0 - 1 makes the
			// interest zero.
			Double periodo = getPeriodoCalculoJuro(titulo, dataConciliacao);
			
			// The rate per period is compounded over the fractional period. The period goes
			// through formataDecimal with four decimals and limpaDecimal before being parsed back
			// to double.
			perc = new BigDecimal(Math.pow(1+perc.doubleValue()/100, Double.parseDouble(Funcoes.limpaDecimal(Funcoes.formataDecimal("0.0000", periodo.doubleValue())))) - 1);

			// E.g. base 1000, percentualJuro 1 and a period of 2.00 give 1000 x (1.01^2 - 1) =
			// 20.10, rounded to cents HALF_UP.
			valorJuros = valor.multiply(perc);
			valorJuros = valorJuros.setScale(2,RoundingMode.HALF_UP);
			titulo.setValorJuro(valorJuros.doubleValue());
		}

		atualizaTotal(titulo);
		return titulo;
	}

	
	/**
	 * Launch interest follows the same rules, but the base is valor alone.
	 */
	private static AbstractThreadBean calculaJuros(LancamentoBean titulo, Date dataConciliacao) {
		BigDecimal valorJuros = new BigDecimal(0.0);
		
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}

		BigDecimal valor = new BigDecimal(0.0);
		valor = valor.add(titulo.getValor()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValor()));
		
		BigDecimal valorMulta = new BigDecimal(0.0);
		valorMulta = valorMulta.add(titulo.getValorMulta()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValorMulta()));

		BigDecimal perc = new BigDecimal(0.0);
		perc = perc.add(titulo.getPercentualJuro()==null?new BigDecimal(0.0):new BigDecimal(titulo.getPercentualJuro()));

		String tipoJuro="";
		tipoJuro = titulo.getTipoJuro()==null?"":titulo.getTipoJuro();
		if (tipoJuro.equalsIgnoreCase("V")){
			titulo.setPercentualJuro(0.0);
		}else{
			if (dataConciliacao.before(titulo.getDataVencimento())){
				titulo.setValorJuro(0.0);
				return titulo;
			}
			
			if ((titulo.getUsarValorMulta()!=null) && titulo.getUsarValorMulta()){
				valor = valor.add(titulo.getValorMulta()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValorMulta()));
			}
			Double periodo = getPeriodoCalculoJuro(titulo, dataConciliacao);
			
			perc = new BigDecimal(Math.pow(1+perc.doubleValue()/100, Double.parseDouble(Funcoes.limpaDecimal(Funcoes.formataDecimal("0.0000", periodo.doubleValue())))) - 1);

			valorJuros = valor.multiply(perc);
			valorJuros = valorJuros.setScale(2,RoundingMode.HALF_UP);
			titulo.setValorJuro(valorJuros.doubleValue());
		}

		atualizaTotal(titulo);
		return titulo;
	}

	
	/**
	 * Number of periods between the due date and dataConciliacao in the unit of tipoJuro (D days,
	 * M months, A years), rounded to 2 decimals. Any other tipo gives 0.
	 */
	private static Double getPeriodoCalculoJuro(ReceberPagarBean titulo, Date dataConciliacao) {
		String tipoJuro="";
		tipoJuro = titulo.getTipoJuro()==null?"":titulo.getTipoJuro();
		
		BigDecimal periodo = new BigDecimal(0.0);
		Calendar dataConc = new GregorianCalendar();
		Calendar dataVenc = new GregorianCalendar();
		dataConc.setTime(dataConciliacao);
		dataVenc.setTime(titulo.getDataVencimento());
		
		if (tipoJuro.equalsIgnoreCase("D")){
			// Days are an absolute count, so the order of the two dates does not matter.
			periodo = new BigDecimal(Math.abs(Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao)));
		}else if (tipoJuro.equalsIgnoreCase("M")){
			int mesesEntreDatas = dataConc.get(Calendar.MONTH) - dataVenc.get(Calendar.MONTH);
			int anosEntreDatas = dataConc.get(Calendar.YEAR) - dataVenc.get(Calendar.YEAR);

			mesesEntreDatas = mesesEntreDatas + (anosEntreDatas*12);
			// One month is taken off the raw month difference because the partial first and last
			// months are added as fractions below.
			mesesEntreDatas = mesesEntreDatas - 1;
			if ((mesesEntreDatas==0) && (dataConc.get(Calendar.MONTH) == dataVenc.get(Calendar.MONTH))){
				Calendar auxCalendar = new GregorianCalendar();
				auxCalendar.setTime(Funcoes.lastDayMonth(dataConciliacao));
				
				periodo = new BigDecimal( dataConc.get(Calendar.DAY_OF_MONTH) - dataVenc.get(Calendar.DAY_OF_MONTH) / auxCalendar.get(Calendar.DAY_OF_MONTH) );
			}else{
				// Fractional months: (days left in the due month, counting the due day) / days in
				// that month, plus the whole months between, plus (payment day - 1) / days in the
				// payment month. E.g. due on day 20 of a 31-day month and paid on day 10 two
				// months later, in a 31-day month: 12/31 + 1 + 9/31 = 1.68.
				Calendar auxCalendarConc = new GregorianCalendar();
				Calendar auxCalendarVenc = new GregorianCalendar();
				
				auxCalendarConc.setTime(Funcoes.lastDayMonth(dataConciliacao));
				auxCalendarVenc.setTime(Funcoes.lastDayMonth(titulo.getDataVencimento()));
				
				// fractions of the first and last month, kept with 4 decimals
				periodo = new BigDecimal( ((double)auxCalendarVenc.get(Calendar.DAY_OF_MONTH) - (double)dataVenc.get(Calendar.DAY_OF_MONTH)) + 1 );
				periodo = periodo.divide(new BigDecimal((double)auxCalendarVenc.get(Calendar.DAY_OF_MONTH)),4,RoundingMode.HALF_UP);

				// Whole months between are added here. Dates in the same month give -1, which the
				// two fractions make up for: due day 10 and payment day 25 of a 31-day month give
				// 22/31 - 1 + 24/31 = 0.48, i.e. 15/31.
				periodo = periodo.add(new BigDecimal(mesesEntreDatas));

				periodo = periodo.add
					(((new BigDecimal((double)(dataConc.get(Calendar.DAY_OF_MONTH)-1))).divide
						(new BigDecimal((double)(auxCalendarConc.get(Calendar.DAY_OF_MONTH))),4,RoundingMode.HALF_UP)));
			}
		}else if (tipoJuro.equalsIgnoreCase("A")){
			int anosEntreDatas = dataConc.get(Calendar.YEAR) - dataVenc.get(Calendar.YEAR);
			
			// Same year: (days between + 1) over the days in the payment year; e.g. 36 days apart
			// in a 365-day year gives 37/365 = 0.10.
			if ((anosEntreDatas==0) && (dataConc.get(Calendar.YEAR) == dataVenc.get(Calendar.YEAR))){
				int qtdeDiasEntreDatas = Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao) + 1;
				int qtdeDiasAno = Funcoes.getQtdeDiasAno(dataConciliacao);
				
				periodo = new BigDecimal((double)qtdeDiasEntreDatas).divide(new BigDecimal((double)qtdeDiasAno),4,RoundingMode.HALF_UP);
			}else{
				// Different years: (days from the due date to its year's end + 1) over that year's
				// length, plus the whole years between, plus days elapsed in the payment year over
				// its length. E.g. 99 days to year end in a 365-day year, with payment 73 days
				// into the next 365-day year, gives 100/365 + 0 + 73/365 = 0.47.
				int qtdeDiasAnoConc = Funcoes.getQtdeDiasAno(dataConciliacao);
				int qtdeDiasAnoVenc = Funcoes.getQtdeDiasAno(titulo.getDataVencimento());

				int qtdeDiasPassadosConc = Funcoes.daysBetween(Funcoes.firstDayYear(dataConciliacao), dataConciliacao);
				int qtdeDiasPassadosVenc = Funcoes.daysBetween(titulo.getDataVencimento(), Funcoes.lastDayYear(titulo.getDataVencimento()));
				
				periodo = new BigDecimal(qtdeDiasPassadosVenc + 1).divide(new BigDecimal((double)qtdeDiasAnoVenc),4,RoundingMode.HALF_UP);
				
				periodo = periodo.add(new BigDecimal(anosEntreDatas-1));

				periodo = periodo.add(new BigDecimal(qtdeDiasPassadosConc).divide(new BigDecimal((double)qtdeDiasAnoConc),4,RoundingMode.HALF_UP));
			}
		}
		
		// Rounding to 2 places here means callers that format to 4 decimals still work with a
		// 2-decimal period.
		periodo = periodo.setScale(2,RoundingMode.HALF_UP);

		return periodo.doubleValue();
	}


    /**
     * Retorna periodo de calculo de juros
     */
    private static Double getPeriodoCalculoJuro(LancamentoBean titulo, Date dataConciliacao) {
        // Same branches as the receivable overload, except that the month and year fractions use
        // divide with only a RoundingMode. That keeps the dividend's scale, which is 0 for these
        // integer BigDecimals, so each fraction becomes a whole number. With the day-20/day-10
        // example the result is 0 + 1 + 0 = 1.00 instead of 1.68.
        String tipoJuro = ""; //recebe o tipo do juro: A,M,D
        tipoJuro = (titulo.getTipoJuro() == null) ? "" : titulo.getTipoJuro();
        BigDecimal periodo = new BigDecimal(0);
        //Criados dois calendars para pegar as várias "partes" das datas.
        Calendar dataConc = new GregorianCalendar();
        Calendar dataVenc = new GregorianCalendar();
        dataConc.setTime(dataConciliacao);
        dataVenc.setTime(titulo.getDataVencimento());
        if (tipoJuro.equalsIgnoreCase("D")) {
            periodo = new BigDecimal(Math.abs(Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao)));
        } else if (tipoJuro.equalsIgnoreCase("M")) {
            //Quantidade de meses entre as duas datas.
            int mesesEntreDatas = dataConc.get(Calendar.MONTH) - dataVenc.get(Calendar.MONTH);
            //Quantidade de anos entre as duas datas.
            int anosEntreDatas = dataConc.get(Calendar.YEAR) - dataVenc.get(Calendar.YEAR);
            mesesEntreDatas = mesesEntreDatas + (anosEntreDatas * 12) - 1; //subtrai um mes inteiro!
            if (mesesEntreDatas == 0 && (dataConc.get(Calendar.MONTH) == dataVenc.get(Calendar.MONTH))) { //Quer dizer que as duas datas estao no mesmo mes, faz a razão comum
                Calendar auxCalendar = new GregorianCalendar();
                auxCalendar.setTime(Funcoes.lastDayMonth(dataConciliacao));
                periodo = new BigDecimal(dataConc.get(Calendar.DAY_OF_MONTH) - dataVenc.get(Calendar.DAY_OF_MONTH) / auxCalendar.get(Calendar.DAY_OF_MONTH));
            } else { //que dizer que as datas estao em meses diferentes
                Calendar auxCalendarConc = new GregorianCalendar();
                Calendar auxCalendarVenc = new GregorianCalendar();
                auxCalendarConc.setTime(Funcoes.lastDayMonth(dataConciliacao)); //ultima data do mes da data conc.
                auxCalendarVenc.setTime(Funcoes.lastDayMonth(titulo.getDataVencimento())); //ultima data do mes da data venc.
                //calcula a parte referente ao primeiro período
                periodo = new BigDecimal(auxCalendarVenc.get(Calendar.DAY_OF_MONTH) - dataVenc.get(Calendar.DAY_OF_MONTH) + 1).divide(new BigDecimal(auxCalendarVenc.get(Calendar.DAY_OF_MONTH)), RoundingMode.HALF_UP); //+1 por causa do principio contável q conta o primeiro e o ultimo dia.
                //acumula meses
                periodo = periodo.add(new BigDecimal(mesesEntreDatas));
                //calcula também parte refere ao ultimo período.
                periodo = periodo.add(new BigDecimal(dataConc.get(Calendar.DAY_OF_MONTH) - 1).divide(new BigDecimal(auxCalendarConc.get(Calendar.DAY_OF_MONTH)), RoundingMode.HALF_UP));
            }
        } else if (tipoJuro.equalsIgnoreCase("A")) {
            //a mesma idéia acima está sendo usada
            int anosEntreDatas = dataConc.get(Calendar.YEAR) - dataVenc.get(Calendar.YEAR);
            if (anosEntreDatas == 0 && (dataConc.get(Calendar.YEAR) == dataVenc.get(Calendar.YEAR))) { //se for o mesmo ano não há necessidade de fazer + nenhum cálculo
                int qtdeDiasEntreDatas = Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao) + 1;
                int qtdeDiasAno = Funcoes.getQtdeDiasAno(dataConciliacao);
                // The result is again whole: 37/365 rounds to 0 under HALF_UP, so same-year
                // periods here come out as 0 or 1.
                periodo = new BigDecimal(qtdeDiasEntreDatas).divide(new BigDecimal(qtdeDiasAno), RoundingMode.HALF_UP);
            } else {
                //qtde. dias em cada ano, 365 ou 366
                int qtdeDiasAnoConc = Funcoes.getQtdeDiasAno(dataConciliacao);
                int qtdeDiasAnoVenc = Funcoes.getQtdeDiasAno(titulo.getDataVencimento());
                int qtdeDiasPassadosConc = Funcoes.daysBetween(Funcoes.firstDayYear(dataConciliacao), dataConciliacao);
                int qtdeDiasPassadosVenc = Funcoes.daysBetween(titulo.getDataVencimento(), Funcoes.lastDayYear(titulo.getDataVencimento()));
                periodo = new BigDecimal(qtdeDiasPassadosVenc + 1).divide(new BigDecimal(qtdeDiasAnoVenc), RoundingMode.HALF_UP);
                periodo = periodo.add(new BigDecimal(anosEntreDatas - 1));
                periodo = periodo.add(new BigDecimal(qtdeDiasPassadosConc).divide(new BigDecimal(qtdeDiasAnoConc), RoundingMode.HALF_UP));
            }
        }
        periodo = periodo.setScale(2, RoundingMode.HALF_UP);
        return periodo.doubleValue();
    }


    /**
     * Dispatches by type as atualizaTotal does.
     */
    public static AbstractThreadBean calculaAcrescimo(AbstractThreadBean titulo, Date dataConciliacao) {
        if (titulo instanceof ReceberPagarBean) {
            return calculaAcrescimo((ReceberPagarBean) titulo, dataConciliacao);
        } else {
            return calculaAcrescimo((LancamentoBean) titulo, dataConciliacao);
        }
    }


    /**
     * The surcharge is a flat percentage of the net value. Returns the bean unchanged when it or
     * its due date is null; a null dataConciliacao applies the surcharge unconditionally.
     */
    private static AbstractThreadBean calculaAcrescimo(ReceberPagarBean titulo, Date dataConciliacao) {
        if (titulo == null || titulo.getDataVencimento() == null) {
            return titulo;
        }
        BigDecimal valor = new BigDecimal(0).setScale(2);
        // Same net base as calculaMulta: valor minus the six taxes, with retentions excluded.
        valor = valor.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));
        valor = valor.subtract((titulo.getIrrfValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor()));
        valor = valor.subtract((titulo.getIssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIssValor()));
        valor = valor.subtract((titulo.getPisValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor()));
        valor = valor.subtract((titulo.getCofinsValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor()));
        valor = valor.subtract((titulo.getCsllValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor()));
        valor = valor.subtract((titulo.getInssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor()));
        BigDecimal percAcrescimo = new BigDecimal(0).setScale(2);
        percAcrescimo = percAcrescimo.add((titulo.getPercentualAcrescimo() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPercentualAcrescimo()));
        int dias = 0;
        if (dataConciliacao != null) {
            // The arguments run from dataConciliacao to the due date, so the count is positive
            // when dataConciliacao is earlier than the due date. This is the reverse of
            // calculaMulta.
            dias = Funcoes.daysBetween(dataConciliacao, titulo.getDataVencimento());
        }
        // With a positive count or no date, surcharge = base x percentualAcrescimo / 100; e.g.
        // base 200 at 1.5% gives 3.00. A count of zero gives zero.
        if (dias > 0 || dataConciliacao == null) {
            //divide por 100 para obter a taxa real
            percAcrescimo = valor.multiply(percAcrescimo).divide(new BigDecimal(100).setScale(2), RoundingMode.HALF_UP);
        } else if (dias == 0 && dataConciliacao != null) { //caso a baixa esteja sendo feita no dia do vencimento não há cálculo de acrescimo!
            percAcrescimo = new BigDecimal(0);
        }
        percAcrescimo = percAcrescimo.setScale(2, RoundingMode.HALF_UP);
        // A negative result is stored as zero, then the total is refreshed.
        if (percAcrescimo.doubleValue() < 0) {
            titulo.setValorAcrescimo(0d);
        } else {
            titulo.setValorAcrescimo(percAcrescimo.doubleValue());
        }
        //atualiza o campo total, agora contando com o valor do acrescimo!
        atualizaTotal(titulo);
        return titulo;
    }


    /**
     * Launch surcharge. The base is valor alone, and a null dataConciliacao returns the bean
     * unchanged.
     */
    private static AbstractThreadBean calculaAcrescimo(LancamentoBean titulo, Date dataConciliacao) {
        if (titulo == null || titulo.getDataVencimento() == null || dataConciliacao == null) {
            return titulo;
        }
        BigDecimal valor = new BigDecimal(0).setScale(2);
        valor = valor.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));
        BigDecimal percAcrescimo = new BigDecimal(0).setScale(2);
        percAcrescimo = percAcrescimo.add((titulo.getPercentualAcrescimo() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPercentualAcrescimo()));
        int dias = 0;
        dias = Funcoes.daysBetween(dataConciliacao, titulo.getDataVencimento());
        if (dias > 0) {
            //divide por 100 para obter a taxa real
            percAcrescimo = valor.multiply(percAcrescimo).divide(new BigDecimal(100).setScale(2), RoundingMode.HALF_UP);
        } else if (dias == 0) { //caso a baixa esteja sendo feita no dia do vencimento não há cálculo de acrescimo!
            percAcrescimo = new BigDecimal(0);
        }
        percAcrescimo = percAcrescimo.setScale(2, RoundingMode.HALF_UP);
        if (percAcrescimo.doubleValue() < 0) {
            titulo.setValorAcrescimo(0d);
        } else {
            titulo.setValorAcrescimo(percAcrescimo.doubleValue());
        }
        //atualiza o campo total, agora contando com o valor do acrescimo!
        atualizaTotal(titulo);
        return titulo;
    }


    /**
     * Dispatches by type as atualizaTotal does.
     */
    public static AbstractThreadBean calculaDesconto(AbstractThreadBean titulo) {
        if (titulo instanceof ReceberPagarBean) {
            return calculaDesconto((ReceberPagarBean) titulo);
        } else {
            return calculaDesconto((LancamentoBean) titulo);
        }
    }


    /**
     * The discount does not depend on the settlement date; only a non-null due date is required.
     * The base is valor minus the six taxes, and the result is base x percentualDesconto / 100;
     * e.g. 150 at 10% gives 15.00.
     */
    private static AbstractThreadBean calculaDesconto(ReceberPagarBean titulo) {
        if (titulo == null || titulo.getDataVencimento() == null) {
            return titulo;
        }
        BigDecimal valor = new BigDecimal(0).setScale(2);
        valor = valor.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));

        valor = valor.subtract((titulo.getIrrfValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor()));
        valor = valor.subtract((titulo.getIssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIssValor()));
        valor = valor.subtract((titulo.getPisValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor()));
        valor = valor.subtract((titulo.getCofinsValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor()));
        valor = valor.subtract((titulo.getCsllValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor()));
        valor = valor.subtract((titulo.getInssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor()));

        BigDecimal percDesconto = new BigDecimal(0).setScale(2);
        percDesconto = percDesconto.add((titulo.getPercentualDesconto() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPercentualDesconto()));
        //divide por 100 para obter a taxa real
        percDesconto = valor.multiply(percDesconto).divide(new BigDecimal(100).setScale(2), RoundingMode.HALF_UP);
        percDesconto = percDesconto.setScale(2, RoundingMode.HALF_UP);
        // A negative discount is stored as zero before the total is refreshed.
        if (percDesconto.doubleValue() < 0) {
            titulo.setValorDesconto(0d);
        } else {
            titulo.setValorDesconto(percDesconto.doubleValue());
        }
        //atualiza o campo total, agora contando com o valor do desconto!
        atualizaTotal(titulo);
        return titulo;
    }


    /**
     * Launch discount on valor alone, with the same formula and zero floor.
     */
    private static AbstractThreadBean calculaDesconto(LancamentoBean titulo) {
        if (titulo == null || titulo.getDataVencimento() == null) {
            return titulo;
        }
        BigDecimal valor = new BigDecimal(0).setScale(2);
        valor = valor.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));
        BigDecimal percDesconto = new BigDecimal(0).setScale(2);
        percDesconto = percDesconto.add((titulo.getPercentualDesconto() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPercentualDesconto()));
        //divide por 100 para obter a taxa real
        percDesconto = valor.multiply(percDesconto).divide(new BigDecimal(100).setScale(2), RoundingMode.HALF_UP);
        percDesconto = percDesconto.setScale(2, RoundingMode.HALF_UP);
        if (percDesconto.doubleValue() < 0) {
            titulo.setValorDesconto(0d);
        } else {
            titulo.setValorDesconto(percDesconto.doubleValue());
        }
        //atualiza o campo total, agora contando com o valor do desconto!
        atualizaTotal(titulo);
        return titulo;
    }


    /**
     * Calcula os percentuais do titulo através dos impostos.
     *
     * @param titulo
     * @return o titulo passado como parâmetro.
     */
    public static AbstractThreadBean calculaPercentuais(AbstractThreadBean titulo) {
        if (titulo instanceof ReceberPagarBean) {
            return calculaPercentuais((ReceberPagarBean) titulo);
        } else {
            return calculaPercentuais((LancamentoBean) titulo);
        }
    }


    /**
     * Derives the fine, surcharge and discount percentages from their stored values, over a base
     * of valor minus every tax and retention, to 4 decimals. The interest percentage is left
     * alone; calculaPercentualJuro sets it.
     */
    public static AbstractThreadBean calculaPercentuais(ReceberPagarBean titulo) {
        if (titulo == null) {
            return titulo;
        }
        BigDecimal total = new BigDecimal(0).setScale(4);
        total = total.add((titulo.getValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValor()));
        total = total.subtract((titulo.getIrrfValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor()));
        total = total.subtract((titulo.getIssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIssValor()));
        total = total.subtract((titulo.getPisValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor()));
        total = total.subtract((titulo.getCofinsValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor()));
        total = total.subtract((titulo.getCsllValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor()));
        total = total.subtract((titulo.getInssValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor()));

        // Retentions are subtracted here too, so when retentions exist this base is smaller than
        // the one calculaMulta uses.
        total = total.subtract((titulo.getIssRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIssRetidoValor()));
        total = total.subtract((titulo.getInssRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getInssRetidoValor()));
        total = total.subtract((titulo.getCofinsRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsRetidoValor()));
        total = total.subtract((titulo.getCsllRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getCsllRetidoValor()));
        total = total.subtract((titulo.getIrrfRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfRetidoValor()));
        total = total.subtract((titulo.getPisRetidoValor() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getPisRetidoValor()));

        BigDecimal valorMulta = new BigDecimal(0).setScale(4);
        valorMulta = valorMulta.add((titulo.getValorMulta() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta()));

        BigDecimal valorAcrescimo = new BigDecimal(0).setScale(4);
        valorAcrescimo = valorAcrescimo.add((titulo.getValorAcrescimo() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo()));

        BigDecimal valorDesconto = new BigDecimal(0).setScale(4);
        valorDesconto = valorDesconto.add((titulo.getValorDesconto() == null) ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto()));

        BigDecimal totalMulta = new BigDecimal(0).setScale(4);
        BigDecimal totalAcrescimo = new BigDecimal(0).setScale(4);
        BigDecimal totalDesconto = new BigDecimal(0).setScale(4);

        // A zero or negative base leaves all three percentages at zero instead of dividing. E.g.
        // valor 100 with pis 0.65 gives a base of 99.35, and a fine of 2.00 becomes 2.0131%.
        if (total.doubleValue() > 0) {
            totalMulta = valorMulta.multiply(new BigDecimal(100).setScale(4, RoundingMode.HALF_UP)).divide(total, RoundingMode.HALF_UP);
            totalAcrescimo = valorAcrescimo.multiply(new BigDecimal(100).setScale(4, RoundingMode.HALF_UP)).divide(total, RoundingMode.HALF_UP);
            totalDesconto = valorDesconto.multiply(new BigDecimal(100).setScale(4, RoundingMode.HALF_UP)).divide(total, RoundingMode.HALF_UP);
        }

        totalMulta = totalMulta.setScale(4, RoundingMode.HALF_UP);
        totalAcrescimo = totalAcrescimo.setScale(4, RoundingMode.HALF_UP);
        totalDesconto = totalDesconto.setScale(4, RoundingMode.HALF_UP);

        titulo.setPercentualMulta(totalMulta.doubleValue());
        titulo.setPercentualAcrescimo(totalAcrescimo.doubleValue());
        titulo.setPercentualDesconto(totalDesconto.doubleValue());
        return titulo;
    }


    /**
     * Launch percentages use valorTotal as the base, in plain double arithmetic, include interest,
     * and are not rounded: a total of 110 with juro 10 gives 9.0909...%. A non-positive total
     * gives zeros.
     */
    public static AbstractThreadBean calculaPercentuais(LancamentoBean titulo) {
        if (titulo == null) {
            return titulo;
        }
        double total = 0;
        total += (titulo.getValorTotal() == null) ? 0 : titulo.getValorTotal().doubleValue();
        double valorMulta = 0;
        valorMulta += (titulo.getValorMulta() == null) ? 0 : titulo.getValorMulta().doubleValue();
        double valorAcrescimo = 0;
        valorAcrescimo += (titulo.getValorAcrescimo() == null) ? 0 : titulo.getValorAcrescimo().doubleValue();
        double valorDesconto = 0;
        valorDesconto += (titulo.getValorDesconto() == null) ? 0 : titulo.getValorDesconto().doubleValue();
        double valorJuro = 0;
        valorJuro += (titulo.getValorJuro() == null) ? 0 : titulo.getValorJuro().doubleValue();

        double totalMulta = 0;
        double totalAcrescimo = 0;
        double totalDesconto = 0;
        double totalJuro = 0;

        if (total > 0) {
            totalMulta = valorMulta / total * 100;
            totalAcrescimo = valorAcrescimo / total * 100;
            totalDesconto = valorDesconto / total * 100;
            totalJuro = valorJuro / total * 100;
        }

        titulo.setPercentualMulta(totalMulta);
        titulo.setPercentualAcrescimo(totalAcrescimo);
        titulo.setPercentualDesconto(totalDesconto);
        titulo.setPercentualJuro(totalJuro);
        return titulo;
    }


    /**
     * Dispatches by type as atualizaTotal does.
     */
    public static AbstractThreadBean calculaPercentualJuro(AbstractThreadBean titulo, Date dataConciliacao) {
        if (titulo instanceof ReceberPagarBean) {
            return calculaPercentualJuro((ReceberPagarBean) titulo, dataConciliacao);
        } else {
            return calculaPercentualJuro((LancamentoBean) titulo, dataConciliacao);
        }
    }


    /**
     * Baseia-se na fórmula:
     * <ul>
     * <li><code>i=(1+j/v)<sup>1/n</sup>-1</code></li>
     * </ul>
     * i = taxa efetivamente percentual que será atualizada no campo
     * percentualJuros j = valor de juros v = valor (principal) n = período (dias
     * ou meses) (prazo decorrido)
     *
     * @param titulo
     * @return o titulo passado como parâmetro.
     */
    private static AbstractThreadBean calculaPercentualJuro(ReceberPagarBean titulo, Date dataConciliacao) {
        // Inverse of calculaJuros: it recovers the per-period rate from a stored valorJuro. E.g.
        // valor 1000, juro 20.10 and a period of 2.00 give 100 x (1.0201^(1/2) - 1) = 1.00.
        double percJuros;
        percJuros = 0;
        if (titulo == null || titulo.getDataVencimento() == null || dataConciliacao == null) {
            return titulo;
        }
        // The base is valor minus the six taxes, in double arithmetic, the same base calculaJuros
        // uses, so the two stay inverse.
        double valor = 0;
        valor += (titulo.getValor() == null) ? 0 : titulo.getValor();

        valor -= (titulo.getIrrfValor() == null) ? 0 : titulo.getIrrfValor();
        valor -= (titulo.getIssValor() == null) ? 0 : titulo.getIssValor();
        valor -= (titulo.getPisValor() == null) ? 0 : titulo.getPisValor();
        valor -= (titulo.getCofinsValor() == null) ? 0 : titulo.getCofinsValor();
        valor -= (titulo.getCsllValor() == null) ? 0 : titulo.getCsllValor();
        valor -= (titulo.getInssValor() == null) ? 0 : titulo.getInssValor();

        double valorMulta = 0;
        valorMulta += (titulo.getValorMulta() == null) ? 0 : titulo.getValorMulta();
        double valorJuros = 0;
        valorJuros += (titulo.getValorJuro() == null) ? 0 : titulo.getValorJuro();

        String tipoJuro = ""; //recebe o tipo do juro: A,M,D,V
        tipoJuro = (titulo.getTipoJuro() == null) ? "" : titulo.getTipoJuro();
        if (tipoJuro.equalsIgnoreCase("V")) { //se o tipo de juro é "Valor" fixo, não há necessidade de calcular percentual, não caso de zerar percentual anterior se o tipo tiver sido alterado.
            titulo.setPercentualJuro(0d);
        } else {
            if (dataConciliacao.before(titulo.getDataVencimento()) || dataConciliacao.equals(titulo.getDataVencimento())) { //Dia da quitação do título é antes do vencimento ou é no dia do vencimento, não haverá juros.
                titulo.setValorJuro(0d);
                return titulo;
            }
            if (titulo.getUsarValorMulta() != null && titulo.getUsarValorMulta()) { //se usa multa, usar a multa no cálculo do juro.
                valor += (titulo.getValorMulta() == null) ? 0 : titulo.getValorMulta();
            }
            // Uses the same period calculation as calculaJuros, so both must see the same tipoJuro
            // for the rate to round-trip.
            Double periodo = FinanceiroUtil.getPeriodoCalculoJuro(titulo, dataConciliacao);
            // The root and power are done in double; the result is cut to 2 decimals through
            // formataDecimal and limpaDecimal.
            percJuros = 100 * (Math.pow((valorJuros / valor) + 1, 1 / periodo) - 1);
            //aqui é o corte na casa dos centésimos.
            titulo.setPercentualJuro(Double.parseDouble(Funcoes.limpaDecimal(Funcoes.formataDecimal("0.00", percJuros))));
        }

        // The total is refreshed only on the V branch and the late branch; an early or on-time
        // settlement returns before this line.
        atualizaTotal(titulo);
        return titulo;
    }

    /**
     * Launch version. The base is valor alone, and only a date strictly before the due date clears
     * interest, so settlement at the due instant goes on to the rate formula.
     */
    private static AbstractThreadBean calculaPercentualJuro(LancamentoBean titulo, Date dataConciliacao) {
        double percJuros = 0.00;

        if (titulo != null && titulo.getDataVencimento() != null && dataConciliacao != null) {
            double valor = 0.00;
            valor += titulo.getValor() == null ? 0.00 : titulo.getValor().doubleValue();

            double valorMulta = 0.00;
            valorMulta += titulo.getValorMulta() == null ? 0.00 : titulo.getValorMulta().doubleValue();

            double valorJuros = 0.00;
            valorJuros += titulo.getValorJuro() == null ? 0.00 : titulo.getValorJuro().doubleValue();

            String tipoJuro = "";
            tipoJuro = titulo.getTipoJuro() == null ? "" : titulo.getTipoJuro();

            if (tipoJuro.equalsIgnoreCase("V")) {
                titulo.setPercentualJuro(0.00);
            } else {
                if (dataConciliacao.before(titulo.getDataVencimento())) {
                    titulo.setValorJuro(0.00);
                    return titulo;
                }

                if (titulo.getUsarValorMulta() != null && titulo.getUsarValorMulta()) {
                    valor += titulo.getValorMulta() == null ? 0.00 : titulo.getValorMulta().doubleValue();
                }

                Double periodo = getPeriodoCalculoJuro(titulo, dataConciliacao);
                // taxa composta por periodo equivalente ao juro acumulado
                percJuros = 100 * (Math.pow(((valorJuros / valor) + 1), (1 / periodo)) - 1);

                titulo.setPercentualJuro(Double
                        .parseDouble(Funcoes.limpaDecimal(Funcoes.formataDecimal("0.00", percJuros))));
            }

            atualizaTotal(titulo);
            return titulo;
        } else {
            return titulo;
        }
    }


	/**
	 * Turns the stored tax values into percentages of valor, to 4 decimals HALF_UP, including IPI,
	 * ICMS and the retained taxes. The values are not rounded to the price scale and no total is
	 * updated.
	 */
	public static ReceberPagarBean calculaPercentualImpostoSemNota(ReceberPagarBean titulo) {
		try {
			// titulo is declared as ReceberPagarBean, so this test fails only for null; that case
			// is shown through IncompatibleClassException and null is returned.
			if (!(titulo instanceof ReceberPagarBean)) {
				throw new IncompatibleClassException(titulo, ReceberPagarBean.class);
			}
		} catch (IncompatibleClassException ice) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ice.getMessage(), ice.getStackTrace(), "FinanceiroUtil:calculaPercentualImpostoSemNota");
			return null;
		}

		BigDecimal total = new BigDecimal(0).setScale(4);
		//valor total
		total = total.add(new BigDecimal((titulo.getValor() == null ? 0.00 : titulo.getValor().doubleValue())));

		//valores dos impostos
		BigDecimal valorIrrf = new BigDecimal(0).setScale(4);
		valorIrrf = valorIrrf.add(new BigDecimal((titulo.getIrrfValor() == null ? 0.00 : titulo.getIrrfValor().doubleValue())));

		BigDecimal valorIss = new BigDecimal(0).setScale(4);
		valorIss = valorIss.add(new BigDecimal((titulo.getIssValor() == null ? 0.00 : titulo.getIssValor().doubleValue())));

		BigDecimal valorIssRetido = new BigDecimal(0).setScale(4);
		valorIssRetido = valorIssRetido.add(new BigDecimal((titulo.getIssRetidoValor() == null ? 0.00 : titulo.getIssRetidoValor().doubleValue())));

		BigDecimal valorPis = new BigDecimal(0).setScale(4);
		valorPis = valorPis.add(new BigDecimal((titulo.getPisValor() == null ? 0.00 : titulo.getPisValor().doubleValue())));

		BigDecimal valorCsll = new BigDecimal(0).setScale(4);
		valorCsll = valorCsll.add(new BigDecimal((titulo.getCsllValor() == null ? 0.00 : titulo.getCsllValor().doubleValue())));

		BigDecimal valorCofins = new BigDecimal(0).setScale(4);
		valorCofins = valorCofins.add(new BigDecimal((titulo.getCofinsValor() == null ? 0.00 : titulo.getCofinsValor().doubleValue())));

		BigDecimal valorInss = new BigDecimal(0).setScale(4);
		valorInss = valorInss.add(new BigDecimal((titulo.getInssValor() == null ? 0.00 : titulo.getInssValor().doubleValue())));

		BigDecimal valorIpi = new BigDecimal(0).setScale(4);
		valorIpi = valorIpi.add(new BigDecimal((titulo.getValorIpi() == null ? 0.00 : titulo.getValorIpi().doubleValue())));

		BigDecimal valorIcms = new BigDecimal(0).setScale(4);
		valorIcms = valorIcms.add(new BigDecimal((titulo.getValorIcms() == null ? 0.00 : titulo.getValorIcms().doubleValue())));

		BigDecimal valorInssRetido = new BigDecimal(0).setScale(4);
		valorInssRetido = valorInssRetido.add(new BigDecimal((titulo.getInssRetidoValor() == null ? 0.00 : titulo.getInssRetidoValor().doubleValue())));

		BigDecimal valorCofinsRetido = new BigDecimal(0).setScale(4);
		valorCofinsRetido = valorCofinsRetido.add(new BigDecimal((titulo.getCofinsRetidoValor() == null ? 0.00 : titulo.getCofinsRetidoValor().doubleValue())));

		BigDecimal valorCsllRetido = new BigDecimal(0).setScale(4);
		valorCsllRetido = valorCsllRetido.add(new BigDecimal((titulo.getCsllRetidoValor() == null ? 0.00 : titulo.getCsllRetidoValor().doubleValue())));

		BigDecimal valorIrrfRetido = new BigDecimal(0).setScale(4);
		valorIrrfRetido = valorIrrfRetido.add(new BigDecimal((titulo.getIrrfRetidoValor() == null ? 0.00 : titulo.getIrrfRetidoValor().doubleValue())));

		BigDecimal valorPisRetido = new BigDecimal(0).setScale(4);
		valorPisRetido = valorPisRetido.add(new BigDecimal((titulo.getPisRetidoValor() == null ? 0.00 : titulo.getPisRetidoValor().doubleValue())));

		BigDecimal totalIrrf = new BigDecimal(0);
		BigDecimal totalIss = new BigDecimal(0);
		BigDecimal totalIssRetido = new BigDecimal(0);
		BigDecimal totalPis = new BigDecimal(0);
		BigDecimal totalCsll = new BigDecimal(0);
		BigDecimal totalCofins = new BigDecimal(0);
		BigDecimal totalInss = new BigDecimal(0);
		BigDecimal totalIpi = new BigDecimal(0);
		BigDecimal totalIcms = new BigDecimal(0);
		BigDecimal totalInssRetido = new BigDecimal(0);
		BigDecimal totalCofinsRetido = new BigDecimal(0);
		BigDecimal totalCsllRetido = new BigDecimal(0);
		BigDecimal totalIrrfRetido = new BigDecimal(0);
		BigDecimal totalPisRetido = new BigDecimal(0);

		// A non-positive valor leaves every percentage at zero. E.g. valor 1000 with issValor 50
		// gives 5.0000%.
		if (total.doubleValue() > 0) {
			// IRRF divides by valor directly, which here is the same base the other taxes use.
			totalIrrf = (valorIrrf.multiply(new BigDecimal(100).setScale(4))).divide(new BigDecimal(titulo.getValor() == null ? 0.00 : titulo.getValor().doubleValue()), RoundingMode.HALF_UP);
			totalIss = (valorIss.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalIssRetido = (valorIssRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalPis = (valorPis.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalCsll = (valorCsll.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalCofins = (valorCofins.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalInss = (valorInss.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalIpi = (valorIpi.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalIcms = (valorIcms.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalInssRetido = (valorInssRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalCofinsRetido = (valorCofinsRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalCsllRetido = (valorCsllRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalIrrfRetido = (valorIrrfRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalPisRetido = (valorPisRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);

			totalIrrf = totalIrrf.setScale(4, RoundingMode.HALF_UP);
			totalIss = totalIss.setScale(4, RoundingMode.HALF_UP);
			totalIssRetido = totalIssRetido.setScale(4, RoundingMode.HALF_UP);
			totalPis = totalPis.setScale(4, RoundingMode.HALF_UP);
			totalCsll = totalCsll.setScale(4, RoundingMode.HALF_UP);
			totalCofins = totalCofins.setScale(4, RoundingMode.HALF_UP);
			totalInss = totalInss.setScale(4, RoundingMode.HALF_UP);
			totalIcms = totalIcms.setScale(4, RoundingMode.HALF_UP);
			totalIpi = totalIpi.setScale(4, RoundingMode.HALF_UP);
			totalInssRetido = totalInssRetido.setScale(4, RoundingMode.HALF_UP);
			totalCofinsRetido = totalCofinsRetido.setScale(4, RoundingMode.HALF_UP);
			totalCsllRetido = totalCsllRetido.setScale(4, RoundingMode.HALF_UP);
			totalIrrfRetido = totalIrrfRetido.setScale(4, RoundingMode.HALF_UP);
			totalPisRetido = totalPisRetido.setScale(4, RoundingMode.HALF_UP);
		}

		titulo.setIrrfPercentual(totalIrrf.doubleValue());
		titulo.setIssPercentual(totalIss.doubleValue());
		titulo.setIssRetidoPercentual(totalIssRetido.doubleValue());
		titulo.setPisPercentual(totalPis.doubleValue());
		titulo.setCsllPercentual(totalCsll.doubleValue());
		titulo.setCofinsPercentual(totalCofins.doubleValue());
		titulo.setInssPercentual(totalInss.doubleValue());
		titulo.setPercentualIpi(totalIpi.doubleValue());
		titulo.setPercentualIcms(totalIcms.doubleValue());

		titulo.setInssRetidoPercentual(totalInssRetido.doubleValue());
		titulo.setCofinsRetidoPercentual(totalCofinsRetido.doubleValue());
		titulo.setCsllRetidoPercentual(totalCsllRetido.doubleValue());
		titulo.setIrrfRetidoPercentual(totalIrrfRetido.doubleValue());
		titulo.setPisRetidoPercentual(totalPisRetido.doubleValue());
		return titulo;
	}


	/**
	 * Same conversion to percentages, but when the title has a NotaFiscalVO, the base for every
	 * tax except IRRF is the note's impostoAcumulado; IRRF is always taken over valor. The
	 * rounding mode comes from the price parameters, and the scale is fixed at 4.
	 */
	public static ReceberPagarBean calculaPercentualImposto(ReceberPagarBean titulo) {
		ParametrosGerais.getCasasPrecoExame();
		int CASAS_MAIOR = 4;
		RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
		try {
			if (!(titulo instanceof ReceberPagarBean)) {
				throw new IncompatibleClassException(titulo, ReceberPagarBean.class);
			}
		} catch (IncompatibleClassException ice) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ice.getMessage(), ice.getStackTrace());
			return null;
		}
		//a variavel total sera a base para o calculo dos impostos
		BigDecimal total = new BigDecimal("0").setScale(CASAS_MAIOR);
		if (titulo.getNotaFiscal()!=null) {	//quando existe nota, a base e o imposto acumulado da nota
			NotaFiscalVO voNota = titulo.getNotaFiscal();
			// A null accumulated base counts as zero, which leaves every percentage at zero
			// through the check below.
			total = total.add(new BigDecimal(voNota.getImpostoAcumulado() == null ? "0" : voNota.getImpostoAcumulado().toString()));
		} else {	//senao, o total sera o valor do receber pagar
			total = total.add(new BigDecimal((titulo.getValor() == null ? "0" : titulo.getValor().toString())));
		}

		//valor individual de cada imposto
		BigDecimal valorIrrf = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIrrf = valorIrrf.add(new BigDecimal((titulo.getIrrfValor() == null ? "0" : titulo.getIrrfValor().toString())));

		BigDecimal valorIss = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIss = valorIss.add(new BigDecimal((titulo.getIssValor() == null ? "0" : titulo.getIssValor().toString())));

		BigDecimal valorPis = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorPis = valorPis.add(new BigDecimal((titulo.getPisValor() == null ? "0" : titulo.getPisValor().toString())));

		BigDecimal valorCsll = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorCsll = valorCsll.add(new BigDecimal((titulo.getCsllValor() == null ? "0" : titulo.getCsllValor().toString())));

		BigDecimal valorCofins = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorCofins = valorCofins.add(new BigDecimal((titulo.getCofinsValor() == null ? "0" : titulo.getCofinsValor().toString())));

		BigDecimal valorInss = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorInss = valorInss.add(new BigDecimal((titulo.getInssValor() == null ? "0" : titulo.getInssValor().toString())));

		BigDecimal valorIpi = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIpi = valorIpi.add(new BigDecimal((titulo.getValorIpi() == null ? "0" : titulo.getValorIpi().toString())));

		BigDecimal valorIcms = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIcms = valorIcms.add(new BigDecimal((titulo.getValorIcms() == null ? "0" : titulo.getValorIcms().toString())));

		BigDecimal valorIssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIssRetido = valorIssRetido.add(new BigDecimal((titulo.getIssRetidoValor() == null ? "0" : titulo.getIssRetidoValor().toString())));

		BigDecimal valorInssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorInssRetido = valorInssRetido.add(new BigDecimal((titulo.getInssRetidoValor() == null ? "0" : titulo.getInssRetidoValor().toString())));

		BigDecimal valorCofinsRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorCofinsRetido = valorCofinsRetido.add(new BigDecimal((titulo.getCofinsRetidoValor() == null ? "0" : titulo.getCofinsRetidoValor().toString())));

		BigDecimal valorCsllRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorCsllRetido = valorCsllRetido.add(new BigDecimal((titulo.getCsllRetidoValor() == null ? "0" : titulo.getCsllRetidoValor().toString())));

		BigDecimal valorIrrfRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIrrfRetido = valorIrrfRetido.add(new BigDecimal((titulo.getIrrfRetidoValor() == null ? "0" : titulo.getIrrfRetidoValor().toString())));

		BigDecimal valorPisRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorPisRetido = valorPisRetido.add(new BigDecimal((titulo.getPisRetidoValor() == null ? "0" : titulo.getPisRetidoValor().toString())));

		//variaveis que vao guardar o valor do percentual calculado
		BigDecimal totalIrrf = new BigDecimal("0");
		BigDecimal totalIss = new BigDecimal("0");
		BigDecimal totalPis = new BigDecimal("0");
		BigDecimal totalCsll = new BigDecimal("0");
		BigDecimal totalCofins = new BigDecimal("0");
		BigDecimal totalInss = new BigDecimal("0");
		BigDecimal totalIpi = new BigDecimal("0");
		BigDecimal totalIcms = new BigDecimal("0");
		BigDecimal totalIssRetido = new BigDecimal("0");
		BigDecimal totalInssRetido = new BigDecimal("0");
		BigDecimal totalCofinsRetido = new BigDecimal("0");
		BigDecimal totalCsllRetido = new BigDecimal("0");
		BigDecimal totalIrrfRetido = new BigDecimal("0");
		BigDecimal totalPisRetido = new BigDecimal("0");
		BigDecimal totalOutrasRetencoes = new BigDecimal("0");

		if (total.doubleValue() > 0) {
			// Because IRRF divides by valor, a positive note base needs a non-zero valor, or
			// BigDecimal.divide throws ArithmeticException. E.g. base 800 and valor 1000: IRRF 15
			// gives 1.5000% and ISS 40 gives 5.0000%.
			totalIrrf = (valorIrrf.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()), ROUND);
			totalIss = (valorIss.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalPis = (valorPis.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalCsll = (valorCsll.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalCofins = (valorCofins.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalInss = (valorInss.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalIpi = (valorIpi.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalIcms = (valorIcms.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalIssRetido = (valorIssRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalInssRetido = (valorInssRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalCofinsRetido = (valorCofinsRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalCsllRetido = (valorCsllRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalIrrfRetido = (valorIrrfRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalPisRetido = (valorPisRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);

			totalIrrf = totalIrrf.setScale(CASAS_MAIOR, ROUND);
			totalIss = totalIss.setScale(CASAS_MAIOR, ROUND);
			totalPis = totalPis.setScale(CASAS_MAIOR, ROUND);
			totalCsll = totalCsll.setScale(CASAS_MAIOR, ROUND);
			totalCofins = totalCofins.setScale(CASAS_MAIOR, ROUND);
			totalInss = totalInss.setScale(CASAS_MAIOR, ROUND);
			totalIcms = totalIcms.setScale(CASAS_MAIOR, ROUND);
			totalIpi = totalIpi.setScale(CASAS_MAIOR, ROUND);
			totalIssRetido = totalIssRetido.setScale(CASAS_MAIOR, ROUND);
			totalInssRetido = totalInssRetido.setScale(CASAS_MAIOR, ROUND);
			totalCofinsRetido = totalCofinsRetido.setScale(CASAS_MAIOR, ROUND);
			totalCsllRetido = totalCsllRetido.setScale(CASAS_MAIOR, ROUND);
			totalIrrfRetido = totalIrrfRetido.setScale(CASAS_MAIOR, ROUND);
			totalPisRetido = totalPisRetido.setScale(CASAS_MAIOR, ROUND);
			totalOutrasRetencoes = totalOutrasRetencoes.setScale(CASAS_MAIOR, ROUND);
		}

		titulo.setIrrfPercentual(totalIrrf.doubleValue());
		titulo.setIssPercentual(totalIss.doubleValue());
		titulo.setPisPercentual(totalPis.doubleValue());
		titulo.setCsllPercentual(totalCsll.doubleValue());
		titulo.setCofinsPercentual(totalCofins.doubleValue());
		titulo.setInssPercentual(totalInss.doubleValue());
		titulo.setPercentualIpi(totalIpi.doubleValue());
		titulo.setPercentualIcms(totalIcms.doubleValue());
		titulo.setIssRetidoPercentual(totalIssRetido.doubleValue());
		titulo.setInssRetidoPercentual(totalInssRetido.doubleValue());
		titulo.setCofinsRetidoPercentual(totalCofinsRetido.doubleValue());
		titulo.setCsllRetidoPercentual(totalCsllRetido.doubleValue());
		titulo.setIrrfRetidoPercentual(totalIrrfRetido.doubleValue());
		titulo.setPisRetidoPercentual(totalPisRetido.doubleValue());
		return titulo;
	}


    /**
     * Inverse of calculaPercentualImpostoSemNota: each tax value becomes valor x percentage / 100
     * at 4 decimals, with negatives stored as zero. E.g. valor 1000 at ISS 5% gives 50.0000. The
     * total is not refreshed.
     */
    public static ReceberPagarBean calculaValorImpostoSemNota(ReceberPagarBean titulo) {
        ParametrosGerais.getCasasPrecoExame();
        final int CASAS_MAIOR = 4;
        final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
        try {
            // Only a null titulo fails this check; it is reported and null is returned.
            if (!(titulo instanceof evtevex.model.bean.financeiro.ReceberPagarBean)) {
                throw new IncompatibleClassException(titulo, evtevex.model.bean.financeiro.ReceberPagarBean.class);
            }
        } catch (IncompatibleClassException ice) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ice.getMessage(), ice.getStackTrace(),
                    "FinanceiroUtil:calculaValorImpostoSemNota");
            return null;
        }
        BigDecimal valor = new BigDecimal("0").setScale(CASAS_MAIOR);
        valor = valor.add(new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()));
        BigDecimal percentualIrrf = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIrrf = percentualIrrf.add(new BigDecimal(titulo.getIrrfPercentual() == null ? "0"
                : titulo.getIrrfPercentual().toString()));
        BigDecimal percentualIss = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIss = percentualIss.add(new BigDecimal(titulo.getIssPercentual() == null ? "0"
                : titulo.getIssPercentual().toString()));
        BigDecimal percentualIssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIssRetido = percentualIssRetido.add(new BigDecimal(titulo.getIssRetidoPercentual() == null ? "0"
                : titulo.getIssRetidoPercentual().toString()));
        BigDecimal percentualPis = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualPis = percentualPis.add(new BigDecimal(titulo.getPisPercentual() == null ? "0" : titulo
                .getPisPercentual().toString()));
        BigDecimal percentualCsll = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCsll = percentualCsll.add(new BigDecimal(titulo.getCsllPercentual() == null ? "0" : titulo
                .getCsllPercentual().toString()));
        BigDecimal percentualCofins = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCofins = percentualCofins.add(new BigDecimal(titulo.getCofinsPercentual() == null ? "0" : titulo
                .getCofinsPercentual().toString()));
        BigDecimal percentualInss = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualInss = percentualInss.add(new BigDecimal(titulo.getInssPercentual() == null ? "0" : titulo
                .getInssPercentual().toString()));
        BigDecimal percentualIcms = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIcms = percentualIcms.add(new BigDecimal(titulo.getPercentualIcms() == null ? "0" : titulo
                .getPercentualIcms().toString()));
        BigDecimal percentualIpi = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIpi = percentualIpi.add(new BigDecimal(titulo.getPercentualIpi() == null ? "0" : titulo
                .getPercentualIpi().toString()));
        BigDecimal percentualInssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualInssRetido = percentualInssRetido.add(new BigDecimal(titulo.getInssRetidoPercentual() == null ? "0"
                : titulo.getInssRetidoPercentual().toString()));
        BigDecimal percentualCofinsRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCofinsRetido = percentualCofinsRetido.add(new BigDecimal(titulo.getCofinsRetidoPercentual() == null ? "0"
                : titulo.getCofinsRetidoPercentual().toString()));
        BigDecimal percentualCsllRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCsllRetido = percentualCsllRetido.add(new BigDecimal(titulo.getCsllRetidoPercentual() == null ? "0"
                : titulo.getCsllRetidoPercentual().toString()));
        BigDecimal percentualIrrfRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIrrfRetido = percentualIrrfRetido.add(new BigDecimal(titulo.getIrrfRetidoPercentual() == null ? "0"
                : titulo.getIrrfRetidoPercentual().toString()));
        BigDecimal percentualPisRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualPisRetido = percentualPisRetido.add(new BigDecimal(titulo.getPisRetidoPercentual() == null ? "0"
                : titulo.getPisRetidoPercentual().toString()));
        // agora que já temos os percentuais, vamos calcular os valores
        percentualIrrf = new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()).setScale(
                CASAS_MAIOR, ROUND).multiply(percentualIrrf).divide(new BigDecimal("100"), ROUND);
        // divide keeps the product's scale, so these quotients carry at least 8 places until the
        // setScale to 4 below.
        percentualIss = valor.multiply(percentualIss).divide(new BigDecimal("100"), ROUND);
        percentualIssRetido = valor.multiply(percentualIssRetido).divide(new BigDecimal("100"), ROUND);
        percentualPis = valor.multiply(percentualPis).divide(new BigDecimal("100"), ROUND);
        percentualCsll = valor.multiply(percentualCsll).divide(new BigDecimal("100"), ROUND);
        percentualCofins = valor.multiply(percentualCofins).divide(new BigDecimal("100"), ROUND);
        percentualInss = valor.multiply(percentualInss).divide(new BigDecimal("100"), ROUND);
        percentualIpi = valor.multiply(percentualIpi).divide(new BigDecimal("100"), ROUND);
        percentualIcms = valor.multiply(percentualIcms).divide(new BigDecimal("100"), ROUND);
        percentualInssRetido = valor.multiply(percentualInssRetido).divide(new BigDecimal("100"), ROUND);
        percentualCofinsRetido = valor.multiply(percentualCofinsRetido).divide(new BigDecimal("100"), ROUND);
        percentualCsllRetido = valor.multiply(percentualCsllRetido).divide(new BigDecimal("100"), ROUND);
        percentualIrrfRetido = valor.multiply(percentualIrrfRetido).divide(new BigDecimal("100"), ROUND);
        percentualPisRetido = valor.multiply(percentualPisRetido).divide(new BigDecimal("100"), ROUND);
        
        percentualIrrf = percentualIrrf.setScale(CASAS_MAIOR, ROUND);
        percentualIss = percentualIss.setScale(CASAS_MAIOR, ROUND);
        percentualIssRetido = percentualIssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualPis = percentualPis.setScale(CASAS_MAIOR, ROUND);
        percentualCsll = percentualCsll.setScale(CASAS_MAIOR, ROUND);
        percentualCofins = percentualCofins.setScale(CASAS_MAIOR, ROUND);
        percentualInss = percentualInss.setScale(CASAS_MAIOR, ROUND);
        percentualIpi = percentualIpi.setScale(CASAS_MAIOR, ROUND);
        percentualIcms = percentualIcms.setScale(CASAS_MAIOR, ROUND);
        percentualIssRetido = percentualIssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualInssRetido = percentualInssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualCofinsRetido = percentualCofinsRetido.setScale(CASAS_MAIOR, ROUND);
        percentualCsllRetido = percentualCsllRetido.setScale(CASAS_MAIOR, ROUND);
        percentualIrrfRetido = percentualIrrfRetido.setScale(CASAS_MAIOR, ROUND);
        percentualPisRetido = percentualPisRetido.setScale(CASAS_MAIOR, ROUND);
        // agora que os valores estão calculados, vamos colocá-los no título
        // Esses mínimos servem para nunca colocarmos um valor negativo em algum valor de imposto.
        if (percentualIrrf.doubleValue() < 0) {
            titulo.setIrrfValor(0d);
        } else
            titulo.setIrrfValor(percentualIrrf.doubleValue());
        if (percentualIss.doubleValue() < 0) {
            titulo.setIssValor(0d);
        } else
            titulo.setIssValor(percentualIss.doubleValue());
        if (percentualIssRetido.doubleValue() < 0) {
            titulo.setIssRetidoValor(0d);
        } else
            titulo.setIssRetidoValor(percentualIssRetido.doubleValue());
        if (percentualPis.doubleValue() < 0) {
            titulo.setPisValor(0d);
        } else
            titulo.setPisValor(percentualPis.doubleValue());
        if (percentualCsll.doubleValue() < 0) {
            titulo.setCsllValor(0d);
        } else
            titulo.setCsllValor(percentualCsll.doubleValue());
        if (percentualCofins.doubleValue() < 0) {
            titulo.setCofinsValor(0d);
        } else
            titulo.setCofinsValor(percentualCofins.doubleValue());
        if (percentualInss.doubleValue() < 0) {
            titulo.setInssValor(0d);
        } else
            titulo.setInssValor(percentualInss.doubleValue());
        if (percentualIpi.doubleValue() < 0) {
            titulo.setValorIpi(0d);
        } else
            titulo.setValorIpi(percentualIpi.doubleValue());
        if (percentualIcms.doubleValue() < 0) {
            titulo.setValorIcms(0d);
        } else
            titulo.setValorIcms(percentualIcms.doubleValue());
        if (percentualIssRetido.doubleValue() < 0) {
            titulo.setIssRetidoValor(0d);
        } else
            titulo.setIssRetidoValor(percentualIssRetido.doubleValue());
        if (percentualInssRetido.doubleValue() < 0) {
            titulo.setInssRetidoValor(0d);
        } else
            titulo.setInssRetidoValor(percentualInssRetido.doubleValue());
        if (percentualCofinsRetido.doubleValue() < 0) {
            titulo.setCofinsRetidoValor(0d);
        } else
            titulo.setCofinsRetidoValor(percentualCofinsRetido.doubleValue());
        if (percentualCsllRetido.doubleValue() < 0) {
            titulo.setCsllRetidoValor(0d);
        } else
            titulo.setCsllRetidoValor(percentualCsllRetido.doubleValue());
        if (percentualIrrfRetido.doubleValue() < 0) {
            titulo.setIrrfRetidoValor(0d);
        } else
            titulo.setIrrfRetidoValor(percentualIrrfRetido.doubleValue());
        if (percentualPisRetido.doubleValue() < 0) {
            titulo.setPisRetidoValor(0d);
        } else
            titulo.setPisRetidoValor(percentualPisRetido.doubleValue());
        return titulo;
    }


    /**
     * Like calculaValorImpostoSemNota, except that with a NotaFiscalVO every tax other than IRRF
     * is applied to the note's impostoAcumulado instead of valor. IRRF still uses valor rounded to
     * 4 places.
     */
    public static ReceberPagarBean calculaValorImposto(ReceberPagarBean titulo) {
        ParametrosGerais.getCasasPrecoExame();
        final int CASAS_MAIOR = 4;
        final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
        try {
            if (!(titulo instanceof evtevex.model.bean.financeiro.ReceberPagarBean)) {
                throw new IncompatibleClassException(titulo, evtevex.model.bean.financeiro.ReceberPagarBean.class);
            }
        } catch (IncompatibleClassException ice) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ice.getMessage(), ice.getStackTrace());
            return null;
        }
        BigDecimal valor = new BigDecimal("0").setScale(CASAS_MAIOR);
        // With a note whose impostoAcumulado is null, the base is zero and all those taxes come
        // out zero.
        if (titulo.getNotaFiscal() != null) {
            NotaFiscalVO voNota = titulo.getNotaFiscal();
            valor = valor.add(new BigDecimal(voNota.getImpostoAcumulado() == null ? "0"
                    : voNota.getImpostoAcumulado().toString()));
        } else {
            valor = valor.add(new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()));
        }
        BigDecimal percentualIrrf = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIrrf = percentualIrrf.add(new BigDecimal(titulo.getIrrfPercentual() == null ? "0"
                : titulo.getIrrfPercentual().toString()));
        BigDecimal percentualIss = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIss = percentualIss.add(new BigDecimal(titulo.getIssPercentual() == null ? "0"
                : titulo.getIssPercentual().toString()));
        BigDecimal percentualPis = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualPis = percentualPis.add(new BigDecimal(titulo.getPisPercentual() == null ? "0" : titulo
                .getPisPercentual().toString()));
        BigDecimal percentualCsll = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCsll = percentualCsll.add(new BigDecimal(titulo.getCsllPercentual() == null ? "0" : titulo
                .getCsllPercentual().toString()));
        BigDecimal percentualCofins = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCofins = percentualCofins.add(new BigDecimal(titulo.getCofinsPercentual() == null ? "0" : titulo
                .getCofinsPercentual().toString()));
        BigDecimal percentualInss = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualInss = percentualInss.add(new BigDecimal(titulo.getInssPercentual() == null ? "0" : titulo
                .getInssPercentual().toString()));
        BigDecimal percentualIcms = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIcms = percentualIcms.add(new BigDecimal(titulo.getPercentualIcms() == null ? "0" : titulo
                .getPercentualIcms().toString()));
        BigDecimal percentualIpi = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIpi = percentualIpi.add(new BigDecimal(titulo.getPercentualIpi() == null ? "0" : titulo
                .getPercentualIpi().toString()));
        BigDecimal percentualIssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIssRetido = percentualIssRetido.add(new BigDecimal(titulo.getIssRetidoPercentual() == null ? "0"
                : titulo.getIssRetidoPercentual().toString()));
        BigDecimal percentualInssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualInssRetido = percentualInssRetido.add(new BigDecimal(titulo.getInssRetidoPercentual() == null ? "0"
                : titulo.getInssRetidoPercentual().toString()));
        BigDecimal percentualCofinsRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCofinsRetido = percentualCofinsRetido.add(new BigDecimal(titulo.getCofinsRetidoPercentual() == null ? "0"
                : titulo.getCofinsRetidoPercentual().toString()));
        BigDecimal percentualCsllRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCsllRetido = percentualCsllRetido.add(new BigDecimal(titulo.getCsllRetidoPercentual() == null ? "0"
                : titulo.getCsllRetidoPercentual().toString()));
        BigDecimal percentualIrrfRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIrrfRetido = percentualIrrfRetido.add(new BigDecimal(titulo.getIrrfRetidoPercentual() == null ? "0"
                : titulo.getIrrfRetidoPercentual().toString()));
        BigDecimal percentualPisRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualPisRetido = percentualPisRetido.add(new BigDecimal(titulo.getPisRetidoPercentual() == null ? "0"
                : titulo.getPisRetidoPercentual().toString()));
        // agora que já temos os percentuais, vamos calcular os valores
        percentualIrrf = new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()).setScale(
                CASAS_MAIOR, ROUND).multiply(percentualIrrf).divide(new BigDecimal("100"), ROUND);
        percentualIss = valor.multiply(percentualIss).divide(new BigDecimal("100"), ROUND);
        percentualPis = valor.multiply(percentualPis).divide(new BigDecimal("100"), ROUND);
        percentualCsll = valor.multiply(percentualCsll).divide(new BigDecimal("100"), ROUND);
        percentualCofins = valor.multiply(percentualCofins).divide(new BigDecimal("100"), ROUND);
        percentualInss = valor.multiply(percentualInss).divide(new BigDecimal("100"), ROUND);
        percentualIpi = valor.multiply(percentualIpi).divide(new BigDecimal("100"), ROUND);
        percentualIcms = valor.multiply(percentualIcms).divide(new BigDecimal("100"), ROUND);
        percentualIssRetido = valor.multiply(percentualIssRetido).divide(new BigDecimal("100"), ROUND);
        percentualInssRetido = valor.multiply(percentualInssRetido).divide(new BigDecimal("100"), ROUND);
        percentualCofinsRetido = valor.multiply(percentualCofinsRetido).divide(new BigDecimal("100"), ROUND);
        percentualCsllRetido = valor.multiply(percentualCsllRetido).divide(new BigDecimal("100"), ROUND);
        percentualIrrfRetido = valor.multiply(percentualIrrfRetido).divide(new BigDecimal("100"), ROUND);
        percentualPisRetido = valor.multiply(percentualPisRetido).divide(new BigDecimal("100"), ROUND);

        percentualIrrf = percentualIrrf.setScale(CASAS_MAIOR, ROUND);
        percentualIss = percentualIss.setScale(CASAS_MAIOR, ROUND);
        percentualPis = percentualPis.setScale(CASAS_MAIOR, ROUND);
        percentualCsll = percentualCsll.setScale(CASAS_MAIOR, ROUND);
        percentualCofins = percentualCofins.setScale(CASAS_MAIOR, ROUND);
        percentualInss = percentualInss.setScale(CASAS_MAIOR, ROUND);
        percentualIpi = percentualIpi.setScale(CASAS_MAIOR, ROUND);
        percentualIcms = percentualIcms.setScale(CASAS_MAIOR, ROUND);
        percentualIssRetido = percentualIssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualInssRetido = percentualInssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualCofinsRetido = percentualCofinsRetido.setScale(CASAS_MAIOR, ROUND);
        percentualCsllRetido = percentualCsllRetido.setScale(CASAS_MAIOR, ROUND);
        percentualIrrfRetido = percentualIrrfRetido.setScale(CASAS_MAIOR, ROUND);
        percentualPisRetido = percentualPisRetido.setScale(CASAS_MAIOR, ROUND);
        // agora que os valores estão calculados, vamos colocá-los no título
        // Esses mínimos servem para nunca colocarmos um valor negativo em
        // algum valor de imposto.
        if (percentualIrrf.doubleValue() < 0)
            titulo.setIrrfValor(0d);
        else
            titulo.setIrrfValor(percentualIrrf.doubleValue());
        if (percentualIss.doubleValue() < 0)
            titulo.setIssValor(0d);
        else
            titulo.setIssValor(percentualIss.doubleValue());
        if (percentualPis.doubleValue() < 0)
            titulo.setPisValor(0d);
        else
            titulo.setPisValor(percentualPis.doubleValue());
        if (percentualCsll.doubleValue() < 0)
            titulo.setCsllValor(0d);
        else
            titulo.setCsllValor(percentualCsll.doubleValue());
        if (percentualCofins.doubleValue() < 0)
            titulo.setCofinsValor(0d);
        else
            titulo.setCofinsValor(percentualCofins.doubleValue());
        if (percentualInss.doubleValue() < 0)
            titulo.setInssValor(0d);
        else
            titulo.setInssValor(percentualInss.doubleValue());
        if (percentualIpi.doubleValue() < 0)
            titulo.setValorIpi(0d);
        else
            titulo.setValorIpi(percentualIpi.doubleValue());
        if (percentualIcms.doubleValue() < 0)
            titulo.setValorIcms(0d);
        else
            titulo.setValorIcms(percentualIcms.doubleValue());
        if (percentualIssRetido.doubleValue() < 0)
            titulo.setIssRetidoValor(0d);
        else
            titulo.setIssRetidoValor(percentualIssRetido.doubleValue());
        if (percentualInssRetido.doubleValue() < 0)
            titulo.setInssRetidoValor(0d);
        else
            titulo.setInssRetidoValor(percentualInssRetido.doubleValue());
        if (percentualCofinsRetido.doubleValue() < 0)
            titulo.setCofinsRetidoValor(0d);
        else
            titulo.setCofinsRetidoValor(percentualCofinsRetido.doubleValue());
        if (percentualCsllRetido.doubleValue() < 0)
            titulo.setCsllRetidoValor(0d);
        else
            titulo.setCsllRetidoValor(percentualCsllRetido.doubleValue());
        if (percentualIrrfRetido.doubleValue() < 0)
            titulo.setIrrfRetidoValor(0d);
        else
            titulo.setIrrfRetidoValor(percentualIrrfRetido.doubleValue());
        if (percentualPisRetido.doubleValue() < 0)
            titulo.setPisRetidoValor(0d);
        else
            titulo.setPisRetidoValor(percentualPisRetido.doubleValue());
        return titulo;
    }


    /**
     * Dispatches by type as atualizaTotal does.
     */
    public static boolean validarPlanosContasCentrosCusto(AbstractThreadBean bean) {
        if (bean instanceof ReceberPagarBean) {
            return validarPlanosContasCentrosCusto((ReceberPagarBean) bean);
        } else
            return validarPlanosContasCentrosCusto((LancamentoBean) bean);
    }


	/**
	 * Verifica se o total dos planos de conta/centros de custo confere com o
	 * total do titulo
	 */
	private static boolean validarPlanosContasCentrosCusto(
			ReceberPagarBean bean) {
		// Both error flags are cleared first, so flags from an earlier validation never survive;
		// the not-configured flags are recomputed below.
		bean.setPlanoContaErrado(false);
		bean.setCentroCustoErrado(false);

		// A set counts as not configured when it is null, empty, or every entry is marked remover,
		// as the loop below counts.
		if (bean.getPlanosContas() == null
				|| bean.getPlanosContas().size() == 0)
			bean.setPlanoContaNaoConfigurado(true);
		else
			bean.setPlanoContaNaoConfigurado(false);

		if (bean.getPlanosContas() != null && bean.getPlanosContas().size() > 0) {
			int aux = 0;
			// The sets are cast to HashSet, so getPlanosContas and getCentrosCusto must return
			// HashSet instances or a ClassCastException results.
			HashSet planos = (HashSet) bean.getPlanosContas();
			Iterator<ReceberPagarPlanoContaBean> it = planos.iterator();
			while (it.hasNext()) {
				ReceberPagarPlanoContaBean recPag = it.next();
				if (!recPag.isRemover())
					aux++;
			}
			if (aux == 0)
				bean.setPlanoContaNaoConfigurado(true);
			else
				bean.setPlanoContaNaoConfigurado(false);
		}

		if (bean.getCentrosCusto() == null
				|| bean.getCentrosCusto().size() == 0)
			bean.setCentroCustoNaoConfigurado(true);
		else
			bean.setCentroCustoNaoConfigurado(false);

		if (bean.getCentrosCusto() != null && bean.getCentrosCusto().size() > 0) {
			int aux = 0;
			HashSet centros = (HashSet) bean.getCentrosCusto();
			Iterator<ReceberPagarCentroCustoBean> it = centros.iterator();
			while (it.hasNext()) {
				ReceberPagarCentroCustoBean recPag = it.next();
				if (!recPag.isRemover())
					aux++;
			}
			if (aux == 0)
				bean.setCentroCustoNaoConfigurado(true);
			else
				bean.setCentroCustoNaoConfigurado(false);
		}

		// When neither set is configured, no comparison is made and the result is false; the
		// not-configured flags then carry what the legend colours report.
		if ((bean.getPlanosContas() != null && !bean
				.isPlanoContaNaoConfigurado())
				|| (bean.getCentrosCusto() != null && !bean
						.isCentroCustoNaoConfigurado())) {

			// A missing total is built with atualizaTotal first, so the comparison always has a
			// value.
			if (bean.getValorTotal() == null)
				atualizaTotal(bean);

			BigDecimal totalTitulo = new BigDecimal(bean.getValorTotal()
					.doubleValue());
			totalTitulo = totalTitulo.setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal totalPlano = new BigDecimal(0.0);
			BigDecimal totalCentro = new BigDecimal(0.0);
			Iterator itPlano;
			// Signed sum of the live entries. For R, entries whose plan operation is S subtract
			// and the others add; for any other tipo the signs flip. E.g. an R title of 100.00
			// with entries of 110.00 and an S entry of 10.00 sums to 100.00 and matches.
			if (!bean.isPlanoContaNaoConfigurado()) {
				for (itPlano = bean.getPlanosContas().iterator(); itPlano
						.hasNext();) {
					ReceberPagarPlanoContaBean rppc = (ReceberPagarPlanoContaBean) itPlano
							.next();
					if (rppc.isRemover())
						continue;
					BigDecimal valorAux = new BigDecimal(
							rppc.getValor() == null ? 0.0 : rppc.getValor()
									.doubleValue());
					if (rppc.getPlanoConta() != null
							&& rppc.getPlanoConta().getOperacao() != null
							&& rppc.getPlanoConta().getOperacao()
									.equalsIgnoreCase("S")) {
						if (bean.getTipo().equalsIgnoreCase("R")) {
							totalPlano = totalPlano.subtract(valorAux);
						} else {
							totalPlano = totalPlano.add(valorAux);
						}
						continue;
					}
					if (bean.getTipo().equalsIgnoreCase("R"))
						totalPlano = totalPlano.add(valorAux);
					else
						totalPlano = totalPlano.subtract(valorAux);
				}

				// Both sides are rounded to cents, so differences that vanish at two decimals are
				// not flagged.
				totalPlano = totalPlano.setScale(2, BigDecimal.ROUND_HALF_UP);
				if (totalPlano.doubleValue() != totalTitulo.doubleValue())
					bean.setPlanoContaErrado(true);
			}

			Iterator itCentro;
			if (!bean.isCentroCustoNaoConfigurado()) {
				for (itCentro = bean.getCentrosCusto().iterator(); itCentro
						.hasNext();) {
					ReceberPagarCentroCustoBean rpcc = (ReceberPagarCentroCustoBean) itCentro
							.next();
					if (rpcc.isRemover())
						continue;
					BigDecimal valorAux = new BigDecimal(
							rpcc.getValor() == null ? 0.0 : rpcc.getValor()
									.doubleValue());
					if (rpcc.getCentroCusto() != null
							&& rpcc.getCentroCusto().getOperacao() != null
							&& rpcc.getCentroCusto().getOperacao()
									.equalsIgnoreCase("S")) {
						if (bean.getTipo().equalsIgnoreCase("R")) {
							totalCentro = totalCentro.subtract(valorAux);
						} else {
							totalCentro = totalCentro.add(valorAux);
						}
						continue;
					}
					if (bean.getTipo().equalsIgnoreCase("R"))
						totalCentro = totalCentro.add(valorAux);
					else
						totalCentro = totalCentro.subtract(valorAux);
				}

				totalCentro = totalCentro.setScale(2,
						BigDecimal.ROUND_HALF_UP);
				if (totalCentro.doubleValue() != totalTitulo.doubleValue())
					bean.setCentroCustoErrado(true);
			}
			// True means at least one side disagrees with the total; the caller reads the
			// individual flags to learn which side.
			return bean.isCentroCustoErrado() || bean.isPlanoContaErrado();
		} else {
			return false;
		}
	}


	/**
	 * Verifica se o total dos planos de conta/centros de custo confere com o
	 * total do lançamento
	 */
	private static boolean validarPlanosContasCentrosCusto(LancamentoBean bean) {
		// Launch version: same flag handling, with C in place of R for the sign rule.
		bean.setPlanoContaErrado(false);
		bean.setCentroCustoErrado(false);

		if (bean.getPlanosContas() == null
				|| bean.getPlanosContas().size() == 0)
			bean.setPlanoContaNaoConfigurado(true);
		else
			bean.setPlanoContaNaoConfigurado(false);

		if (bean.getPlanosContas() != null && bean.getPlanosContas().size() > 0) {
			int aux = 0;
			HashSet planos = (HashSet) bean.getPlanosContas();
			Iterator<LancamentoPlanoContaBean> it = planos.iterator();
			while (it.hasNext()) {
				LancamentoPlanoContaBean lancto = it.next();
				if (!lancto.isRemover())
					aux++;
			}
			if (aux == 0)
				bean.setPlanoContaNaoConfigurado(true);
			else
				bean.setPlanoContaNaoConfigurado(false);
		}

		if (bean.getCentrosCusto() == null
				|| bean.getCentrosCusto().size() == 0)
			bean.setCentroCustoNaoConfigurado(true);
		else
			bean.setCentroCustoNaoConfigurado(false);

		if (bean.getCentrosCusto() != null && bean.getCentrosCusto().size() > 0) {
			int aux = 0;
			HashSet centros = (HashSet) bean.getCentrosCusto();
			Iterator<LancamentoCentroCustoBean> it = centros.iterator();
			while (it.hasNext()) {
				LancamentoCentroCustoBean lancto = it.next();
				if (!lancto.isRemover())
					aux++;
			}
			if (aux == 0)
				bean.setCentroCustoNaoConfigurado(true);
			else
				bean.setCentroCustoNaoConfigurado(false);
		}

		if ((bean.getPlanosContas() != null && !bean
				.isPlanoContaNaoConfigurado())
				|| (bean.getCentrosCusto() != null && !bean
						.isCentroCustoNaoConfigurado())) {

			// The total is rounded through Funcoes.arredondar to 2 places and compared as a double
			// against the rounded sums.
			double totalTitulo = Funcoes.arredondar(bean.getValorTotal(), 2);
			BigDecimal totalPlano = new BigDecimal(0);
			BigDecimal totalCentro = new BigDecimal(0);
			Iterator itPlano;
			if (!bean.isPlanoContaNaoConfigurado()) {
				for (itPlano = bean.getPlanosContas().iterator(); itPlano
						.hasNext();) {
					LancamentoPlanoContaBean rppc = (LancamentoPlanoContaBean) itPlano
							.next();
					if (rppc.isRemover())
						continue;
					// Entry values are unboxed without a null check, so every live entry here must
					// carry a value.
					if (rppc.getPlanoConta() != null
							&& rppc.getPlanoConta().getOperacao() != null
							&& rppc.getPlanoConta().getOperacao()
									.equalsIgnoreCase("S")) {
						if (bean.getTipo().equalsIgnoreCase("C")) {
							totalPlano = totalPlano.subtract(new BigDecimal(
									rppc.getValor().doubleValue()));
						} else {
							totalPlano = totalPlano.add(new BigDecimal(rppc
									.getValor().doubleValue()));
						}
						continue;
					}
					if (bean.getTipo().equalsIgnoreCase("C"))
						totalPlano = totalPlano.add(new BigDecimal(rppc
								.getValor().doubleValue()));
					else
						totalPlano = totalPlano.subtract(new BigDecimal(rppc
								.getValor().doubleValue()));
				}

				totalPlano = totalPlano.setScale(2, BigDecimal.ROUND_HALF_UP);
				if (totalPlano.doubleValue() != totalTitulo)
					bean.setPlanoContaErrado(true);
			}

			Iterator itCentro;
			if (!bean.isCentroCustoNaoConfigurado()) {
				for (itCentro = bean.getCentrosCusto().iterator(); itCentro
						.hasNext();) {
					LancamentoCentroCustoBean rpcc = (LancamentoCentroCustoBean) itCentro
							.next();
					if (rpcc.isRemover())
						continue;
					if (rpcc.getCentroCusto() != null
							&& rpcc.getCentroCusto().getOperacao() != null
							&& rpcc.getCentroCusto().getOperacao()
									.equalsIgnoreCase("S")) {
						if (bean.getTipo().equalsIgnoreCase("C")) {
							totalCentro = totalCentro.subtract(new BigDecimal(
									rpcc.getValor().doubleValue()));
						} else {
							totalCentro = totalCentro.add(new BigDecimal(rpcc
									.getValor().doubleValue()));
						}
						continue;
					}
					if (bean.getTipo().equalsIgnoreCase("C"))
						totalCentro = totalCentro.add(new BigDecimal(rpcc
								.getValor().doubleValue()));
					else
						totalCentro = totalCentro.subtract(new BigDecimal(rpcc
								.getValor().doubleValue()));
				}

				totalCentro = totalCentro.setScale(2, BigDecimal.ROUND_HALF_UP);
				if (totalCentro.doubleValue() != totalTitulo)
					bean.setCentroCustoErrado(true);
			}
			return bean.isCentroCustoErrado() || bean.isPlanoContaErrado();
		} else {
			return false;
		}
	}


	/**
	 * Dispatches by type as atualizaTotal does.
	 */
	public static void insertCentroCusto(AbstractThreadBean bean, String filial,
			String filiais) throws Exception {
		if (bean instanceof ReceberPagarBean)
			insertCentroCusto((ReceberPagarBean) bean, filial, filiais);
		else
			insertCentroCusto((LancamentoBean) bean, filial, filiais);
	}


	/**
	 * Persists a title's cost-centre entries through ReceberPagarCentroCustoService according to
	 * each entry's flags: remover deletes, inserir with a positive value inserts under a new code,
	 * and alterar updates. filial and filiais are not passed on; the service calls receive null
	 * for them.
	 */
	private static void insertCentroCusto(ReceberPagarBean bean, String filial,
			String filiais) throws Exception {
		Set centros = bean.getCentrosCusto();
		Iterator it;
		ReceberPagarCentroCustoService centroService;
		int codigo;
		ReceberPagarCentroCustoBean recpag;

		if (centros != null) {
			// obtem o maior codigo ja usado
			for (it = centros.iterator(), centroService = new ReceberPagarCentroCustoService(), codigo = 0; it
					.hasNext();) {
				// The first pass finds the highest code already present among the entries; null
				// codes are ignored.
				recpag = (ReceberPagarCentroCustoBean) it.next();
				if (recpag.getCodigo() != null
						&& recpag.getCodigo().doubleValue() > codigo)
					codigo = recpag.getCodigo();
			}

			// New entries are numbered from that maximum plus one: with codes 1 and 3 present, two
			// inserts get 4 and 5.
			for (codigo++, it = centros.iterator(); it.hasNext();) {
				recpag = (ReceberPagarCentroCustoBean) it.next();
				// Each entry is linked to the title's current VO before any service call, so
				// inserts and updates refer to the title's current state.
				recpag.setReceberPagar((ReceberPagarVO) bean.toVO());
				// Remover takes precedence over the other flags. An inserir entry whose value is
				// zero or negative is skipped, and a null value throws when unboxed.
				if (recpag.isRemover()) {
					centroService.delete(recpag, 2, null, null);
				} else if (recpag.isInserir() && recpag.getValor() > 0.0D) {
					recpag.setCodigo(new Integer(codigo));
					centroService.insert(recpag, 0, null, null);
					codigo++;
				} else if (recpag.isAlterar()) {
					centroService.update(recpag, 1, null, null);
				}
			}

		}
	}


	/**
	 * Launch version. No codes are assigned here, inserts receive the launch's estacao, and filial
	 * and filiais are passed to each service call.
	 */
	public static void insertCentroCusto(LancamentoBean bean, String filial,
			String filiais) throws Exception {
		Set centros = bean.getCentrosCusto();
		Iterator it;
		LancamentoCentroCustoService centroService;
		int codigo;
		LancamentoCentroCustoBean lanc;

		if (centros != null) {
			codigo = 0;
			for (codigo++, it = centros.iterator(), centroService = new LancamentoCentroCustoService(); it
					.hasNext();) {
				lanc = (LancamentoCentroCustoBean) it.next();
				lanc.setLancamento((LancamentoVO) bean.toVO());
				if (lanc.isRemover()) {
					centroService.delete(lanc, 2, filial, filiais);
				} else if (lanc.isInserir() && lanc.getValor() > 0) {
					lanc.setEstacao(bean.getEstacao());
					centroService.insert(lanc, 0, filial, filiais);
					codigo++;
				} else if (lanc.isAlterar()) {
					centroService.update(lanc, 1, filial, filiais);
				}
			}

		}
	}


	// APROPRIAÇÃO ########################################################//

	public static AbstractThreadBean removerApropriacoes(LancamentoBean bean,
			TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro, Double valor) {
		// Any null argument returns the bean unchanged. Otherwise plan entries are removed first
		// and cost-centre entries second; only the cost-centre removal receives the value.
		if (bean == null || tipoApropriacao == null || panelPlanoCentro == null)
			return bean;

		bean = removerApropriacoesPlanoConta(bean, tipoApropriacao,
				panelPlanoCentro);
		bean = removerApropriacoesCentroCusto(bean, tipoApropriacao,
				panelPlanoCentro, valor);
		return bean;
	}


	private static LancamentoBean removerApropriacoesPlanoConta(
			LancamentoBean bean, TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro) {
		// Removes from the panel the plans configured for this apportionment type, filial and
		// launch tipo. When none are configured, the parent type is tried, recursively, until one
		// has configuration or the chain ends.
		Set<ApropriaPlanoContaBean> listaPlanos = null;

		/*
		 * verifica se esta apropriacao tem Plano configurado e obtem a lista de
		 * planos
		 */
		ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
		try {
			listaPlanos = servicePlano.getPlanosContasApropriacao(bean
					.getFilial().getCodigo().toString(), String
					.valueOf(tipoApropriacao.getTipo()), bean.getTipo(), null);
		} catch (Exception e) {
			// A failed lookup is shown to the user and leaves the list null, which is then handled
			// like an unconfigured type.
			ErrorLogger
					.mostraMensagem(
							Laboratorio.getInstancia(),
							"Não foi possível remover a Apropriacao Automática (Plano de Contas) do campo: "
									+ tipoApropriacao.toString() + ".\n"
									+ e.getMessage(), e.getStackTrace());
		}

		/*
		 * quando nao houver apropriacao automatica deste tipo ira verificar
		 * para seu tipoPai, caso tenha
		 */
		if (listaPlanos == null || listaPlanos.size() == 0) {
			if (tipoApropriacao.getPai() != null)
				return removerApropriacoesPlanoConta(bean, tipoApropriacao
						.getPai(), panelPlanoCentro);
			else
				return bean;

		}

		for (Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator(); it
				.hasNext();) {
			ApropriaPlanoContaBean aux = it.next();
			// Removal is by reduced code and the filial's default origin. getOrigemPadrao must
			// resolve an origin, because its result is dereferenced directly.
			if (aux.getPlanoConta() != null)
				panelPlanoCentro.removerPlanoConta(aux.getPlanoConta()
						.getReduzido(), getOrigemPadrao(bean.getFilial())
						.getCodigo());
			else
				continue;
		}

		return bean;
	}


	private static LancamentoBean removerApropriacoesCentroCusto(
			LancamentoBean bean, TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro, Double valor) {
		// Cost-centre counterpart. valor is passed to the panel's removal call; the callers in
		// this class pass Double.MAX_VALUE.
		Set<ApropriaCentroCustoBean> listaCentros = null;

		/*
		 * verifica se esta apropriacao tem Centro de Custo configurado e obtem
		 * a lista de centros
		 */
		ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
		try {
			listaCentros = serviceCentro.getCentrosCustoApropriacao(bean
					.getFilial().getCodigo().toString(), String
					.valueOf(tipoApropriacao.getTipo()), bean.getTipo(), null);
		} catch (Exception e) {
			ErrorLogger
					.mostraMensagem(
							Laboratorio.getInstancia(),
							"Não foi possível remover a Apropriacao Automática (Centro de Custo) do campo: "
									+ tipoApropriacao.toString() + ".\n"
									+ e.getMessage(), e.getStackTrace());
		}

		/*
		 * quando nao houver apropriacao automatica deste tipo ira verificar
		 * para seu tipoPai, caso tenha
		 */
		if (listaCentros == null || listaCentros.size() == 0) {
			if (tipoApropriacao.getPai() != null)
				return removerApropriacoesCentroCusto(bean, tipoApropriacao
						.getPai(), panelPlanoCentro, valor);
			else
				return bean;
		}

		for (Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator(); it
				.hasNext();) {
			ApropriaCentroCustoBean aux = it.next();
			if (aux.getCentroCusto() != null)
				panelPlanoCentro.removerCentroCusto(aux.getCentroCusto()
						.getReduzido(), getOrigemPadrao(bean.getFilial())
						.getCodigo(), valor);
			else
				continue;
		}

		return bean;
	}


	public static AbstractThreadBean removerApropriacoes(
			ReceberPagarBean bean, TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro, Double valor) {
		// Receivable/payable version; the title tipo is mapped to the apportionment side before
		// the lookup.
		if (bean == null || tipoApropriacao == null || panelPlanoCentro == null)
			return bean;

		bean = removerApropriacoesPlanoConta(bean, tipoApropriacao,
				panelPlanoCentro);
		bean = removerApropriacoesCentroCusto(bean, tipoApropriacao,
				panelPlanoCentro, valor);
		return bean;
	}


	private static ReceberPagarBean removerApropriacoesPlanoConta(
			ReceberPagarBean bean, TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro) {
		Set<ApropriaPlanoContaBean> listaPlanos = null;
		/*
		 * verifica se esta apropriacao tem Plano configurado e obtem a lista de
		 * planos
		 */
		ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
		String tipoAux;
		try {
			// R maps to C and anything else to D. The test is case-sensitive, unlike the
			// equalsIgnoreCase checks elsewhere.
			tipoAux = bean.getTipo().equals("R") ? "C" : "D";
			listaPlanos = servicePlano.getPlanosContasApropriacao(bean
					.getFilial().getCodigo().toString(), String
					.valueOf(tipoApropriacao.getTipo()), tipoAux, null);
		} catch (Exception e) {
			ErrorLogger
					.mostraMensagem(
							Laboratorio.getInstancia(),
							"Não foi possível remover a Apropriacao Automática (Plano de Contas) do campo: "
									+ tipoApropriacao.toString(), e
									.getStackTrace());
		}

		/*
		 * quando nao houver apropriacao automatica deste tipo ira verificar
		 * para seu tipoPai, caso tenha
		 */
		if (listaPlanos == null || listaPlanos.size() == 0) {
			if (tipoApropriacao.getPai() != null)
				return removerApropriacoesPlanoConta(bean, tipoApropriacao
						.getPai(), panelPlanoCentro);
			else
				return bean;
		}

		for (Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator(); it
				.hasNext();) {
			ApropriaPlanoContaBean aux = it.next();
			if (aux.getPlanoConta() != null)
				panelPlanoCentro.removerPlanoConta(aux.getPlanoConta()
						.getReduzido(), getOrigemPadrao(bean.getFilial())
						.getCodigo());
			else
				continue;
		}

		return bean;
	}

    /**
     * Cost-centre counterpart for titles, with the same R-to-C mapping and parent fallback.
     */
    private static ReceberPagarBean removerApropriacoesCentroCusto(ReceberPagarBean bean, TiposApropriacao tipoApropriacao, PanelPlanoContaCentroCusto panelPlanoCentro, Double valor) {
        ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
        Set<ApropriaCentroCustoBean> listaCentros = null;
        try {
            String tipoAux = bean.getTipo().equals("R")?"C":"D";
            listaCentros = serviceCentro.getCentrosCustoApropriacao(bean.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível remover a Apropriacao Automática (Centro de Custo) do campo: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaCentros == null || listaCentros.size() == 0) {
            if (tipoApropriacao.getPai() != null)
                return removerApropriacoesCentroCusto(bean, tipoApropriacao.getPai(), panelPlanoCentro, valor);
        } else {
            Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator();
            while (it.hasNext()) {
                ApropriaCentroCustoBean aux = it.next();
                if (aux.getCentroCusto() != null)
                    panelPlanoCentro.removerCentroCusto(aux.getCentroCusto().getReduzido(), getOrigemPadrao(bean.getFilial()).getCodigo(), valor);
            }
            return bean;
        }
        return bean;
    }

    /**
     * True when the panel holds every automatic plan and centre configured for this type; a null
     * argument returns true.
     */
    public static boolean haApropriacoes(AbstractThreadBean bean, TiposApropriacao tipoApropriacao, PanelPlanoContaCentroCusto panelPlanoCentro) {
        boolean haApropriacoes = true;
        if (bean == null || tipoApropriacao == null || panelPlanoCentro == null)
            return haApropriacoes;
        haApropriacoes = haApropriacoesPlanoConta(bean, tipoApropriacao, panelPlanoCentro);
        // Both lookups always run, because the centre call is evaluated before the &&.
        haApropriacoes = haApropriacoesCentroCusto(bean, tipoApropriacao, panelPlanoCentro) && haApropriacoes;
        return haApropriacoes;
    }

    /**
     * Plan check. Titles map R to C and other tipos to D; launches use their tipo as is. With no
     * configuration on this type or any ancestor, the answer is true, meaning nothing is required;
     * otherwise it is false as soon as a configured plan is missing from the panel.
     */
    private static boolean haApropriacoesPlanoConta(AbstractThreadBean bean, TiposApropriacao tipoApropriacao, PanelPlanoContaCentroCusto panelPlanoCentro) {
        ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
        Set<ApropriaPlanoContaBean> listaPlanos = null;
        String tipoAux = "";
        FilialVO filialAux = null;
        try {
            if (bean instanceof ReceberPagarBean) {
                ReceberPagarBean aux = (ReceberPagarBean)bean;
    			filialAux = aux.getFilial();
    			tipoAux = aux.getTipo().equals("R")?"C":"D";
                listaPlanos = servicePlano.getPlanosContasApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            } else {
                LancamentoBean aux = (LancamentoBean)bean;
    			filialAux = aux.getFilial();
                tipoAux = aux.getTipo();
            	listaPlanos = servicePlano.getPlanosContasApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Plano de Contas) de: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaPlanos == null || listaPlanos.size() == 0) {
            if (tipoApropriacao.getPai() != null)
                return haApropriacoesPlanoConta(bean, tipoApropriacao.getPai(), panelPlanoCentro);
        } else {
            Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator();
            boolean haApropriacao = true;
            while (it.hasNext()) {
                ApropriaPlanoContaBean aux = it.next();
                if (aux.getPlanoConta() != null) {
                    // haPlanoConta looks up by reduced code and the filial's default origin, the
                    // same key the removal methods use.
                    haApropriacao = panelPlanoCentro.haPlanoConta(aux.getPlanoConta().getReduzido(), getOrigemPadrao(filialAux).getCodigo()) && haApropriacao;
                    if (!haApropriacao)
                        return false;
                }
            }
            return haApropriacao;
        }
        return true;
    }

    /**
     * True when this type or any ancestor has plans configured for the bean's filial and side.
     * Lookup errors are shown and count as no configuration.
     */
    public static boolean isApropriacaoPlanoContasConfigurada(AbstractThreadBean bean, TiposApropriacao tipoApropriacao) {
        Set<ApropriaPlanoContaBean> listaPlanos = null;
        ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
        String tipoAux = "";
        try {
            if (bean instanceof ReceberPagarBean) {
                ReceberPagarBean aux = (ReceberPagarBean)bean;
    			tipoAux = aux.getTipo().equals("R")?"C":"D";
                listaPlanos = servicePlano.getPlanosContasApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            } else {
                LancamentoBean aux = (LancamentoBean)bean;
                tipoAux = aux.getTipo();
            	listaPlanos = servicePlano.getPlanosContasApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Plano de Contas) de: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaPlanos  != null && listaPlanos.size() > 0) {
            return true;
        } else {
            if (tipoApropriacao.getPai() != null)
                return isApropriacaoPlanoContasConfigurada(bean, tipoApropriacao.getPai());
        }
        return false;
    }

    /**
     * Cost-centre counterpart of haApropriacoesPlanoConta, with the same side mapping, parent
     * fallback, and true result when nothing is configured.
     */
    private static boolean haApropriacoesCentroCusto(AbstractThreadBean bean, TiposApropriacao tipoApropriacao, PanelPlanoContaCentroCusto panelPlanoCentro) {
        ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
        Set<ApropriaCentroCustoBean> listaCentros = null;
        String tipoAux = "";
        FilialVO filialAux = null;
        try {
            if (bean instanceof ReceberPagarBean) {
                ReceberPagarBean aux = (ReceberPagarBean)bean;
    			filialAux = aux.getFilial();
    			tipoAux = aux.getTipo().equals("R")?"C":"D";
            	listaCentros = serviceCentro.getCentrosCustoApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            } else {
                LancamentoBean aux = (LancamentoBean)bean;
    			filialAux = aux.getFilial();
                tipoAux = aux.getTipo();
                listaCentros = serviceCentro.getCentrosCustoApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Centro de Custo) de: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaCentros == null || listaCentros.size() == 0) {
            if (tipoApropriacao.getPai() != null)
                return haApropriacoesCentroCusto(bean, tipoApropriacao.getPai(), panelPlanoCentro);
        } else {
            Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator();
            boolean haApropriacoes = true;
            while (it.hasNext()) {
                ApropriaCentroCustoBean aux = it.next();
                if (aux.getCentroCusto() != null) {
                    haApropriacoes = panelPlanoCentro.haCentroCusto(aux.getCentroCusto().getReduzido(), getOrigemPadrao(filialAux).getCodigo()) && haApropriacoes;
                    if (!haApropriacoes)
                        return false;
                }
            }
            return haApropriacoes;
        }
        return true;
    }

    /**
     * Cost-centre counterpart of isApropriacaoPlanoContasConfigurada, with the same side mapping
     * and ancestor search.
     */
    public static boolean isApropriacaoCentroCustoConfigurada(AbstractThreadBean bean, TiposApropriacao tipoApropriacao) {
        ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
        Set<ApropriaCentroCustoBean> listaCentros = null;
        String tipoAux = "";
        try {
            if (bean instanceof ReceberPagarBean) {
                ReceberPagarBean aux = (ReceberPagarBean)bean;
    			tipoAux = aux.getTipo().equals("R")?"C":"D";
            	listaCentros = serviceCentro.getCentrosCustoApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            } else {
                LancamentoBean aux = (LancamentoBean)bean;
                tipoAux = aux.getTipo();
                listaCentros = serviceCentro.getCentrosCustoApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Centro de Custo) de: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaCentros  != null && listaCentros.size() > 0) {
            return true;
        } else {
            if (tipoApropriacao.getPai() != null)
                return isApropriacaoCentroCustoConfigurada(bean, tipoApropriacao.getPai());
        }
        return false;
    }

    /**
     * Entry point for launches without an existing panel: builds a panel for the launch's filial
     * and generates into it. The generating methods replace the bean's plan and centre sets with
     * the panel's contents, so once anything is generated, the entries the launch held before are
     * replaced.
     */
    public static AbstractThreadBean gerarApropriacoes(LancamentoBean bean, int tipoApropriacao) {
        PanelPlanoContaCentroCusto panel = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L, bean.getFilial().getCodigo().toString());
        return gerarApropriacoes(bean, panel, tipoApropriacao);
    }

    /**
     * Rebuilds a launch's automatic apportionments. When configured, the cash account's revenue or
     * expense plan and credit or debit centre take the whole valorTotal. Only the side (plan or
     * centre) the cash account does not cover falls back to the per-type configuration chosen by
     * tipoApropriacao.
     */
    private static AbstractThreadBean gerarApropriacoes(LancamentoBean bean, PanelPlanoContaCentroCusto panelPlanoCentro, int tipoApropriacao) {
        boolean haApropCaixaPlano = false;
        boolean haApropCaixaCentro = false;
        // Code 4 skips the clearing step, so counter apportionments add to what the panel already
        // holds. Every other code first removes the listed automatic types and then empties the
        // panel.
        if (tipoApropriacao != 4) {
        	// Double.MAX_VALUE is passed as the value for every removal.
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.Juros, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.Desconto, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.Acrescimos, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.Multas, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoDinheiro, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoCheque, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoCartaoDebito, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoCartaoCredito, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoChequeCaucao, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoChequePreDatado, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoPagamentoOnline, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoOutros, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoPromissoria, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.EstornoBalcao, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoBoleto, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoDebitoAutomatico, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoDepositoBancario, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoDescontoFolha, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoTransferencia, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoPix, panelPlanoCentro, Double.MAX_VALUE);
        	panelPlanoCentro.removerTodosPlanosContas();
        	panelPlanoCentro.removerTodosCentrosCusto();
        }
        // The cash-account lookup may query the database and show dialogs.
        ContaCorrenteBean beanCC = getContaCaixaPadrao(bean.getFilial().getCodigo().toString());        
        if (beanCC != null) {
        	// C launches use the revenue plan and credit centre; every other tipo uses the expense
        	// plan and debit centre.
        	if (bean.getTipo().equalsIgnoreCase("C")) {
            	if (beanCC.getPlanoReceita() != null) {
            		bean = gerarApropriacoesPlanoConta(bean, beanCC.getPlanoReceita(), bean.getValorTotal(), panelPlanoCentro);
            		haApropCaixaPlano = true;
            	}
            	if (beanCC.getCentroCredito() != null) {
            		bean = gerarApropriacoesCentroCusto(bean, beanCC.getCentroCredito(), bean.getValorTotal(), panelPlanoCentro);
            		haApropCaixaCentro = true;
            	}
        	} else {
            	if (beanCC.getPlanoDespesa() != null) {
            		bean = gerarApropriacoesPlanoConta(bean, beanCC.getPlanoDespesa(), bean.getValorTotal(), panelPlanoCentro);
            		haApropCaixaPlano = true;
            	}
            	if (beanCC.getCentroDebito() != null) {
            		bean = gerarApropriacoesCentroCusto(bean, beanCC.getCentroDebito(), bean.getValorTotal(), panelPlanoCentro);
            		haApropCaixaCentro = true;
            	}
        	}
        }
    	// The flags tell the per-type generators which side still needs entries. If the cash
    	// account covered both sides, nothing else is generated.
    	if ((!haApropCaixaPlano) || (!haApropCaixaCentro)) {
	        // Code 1 apportions interest, discount, surcharge and fine, each by its own stored
	        // value.
	        if (tipoApropriacao == 1) {
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.Juros, bean.getValorJuro(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.Desconto, bean.getValorDesconto(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.Acrescimos, bean.getValorAcrescimo(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.Multas, bean.getValorMulta(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	        } else if (tipoApropriacao == 4) {
	            // escolhe o tipo de apropriação conforme a forma de pagamento
	            TiposApropriacao apropria = null;
	            // Code 4 picks the counter type from the payment letter, and an unmatched letter
	            // means cash. A null tipoPagamento throws here.
	            if (bean.getTipoPagamento().equalsIgnoreCase("H")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoCheque;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("I")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoCartaoDebito;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("O")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoCartaoCredito;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("P")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoChequePreDatado;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("A")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoChequeCaucao;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("S")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoPromissoria;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("B")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoBoleto;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("W")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoTransferencia;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("Y")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoPix;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("N")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoPagamentoOnline;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("E")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoDepositoBancario;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("U")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoDebitoAutomatico;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("F")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoDescontoFolha;
	            } else {
	                apropria = TiposApropriacao.RecebimentoBalcaoDinheiro;
	            }
	            // Origin R overrides the payment type and books the whole value as a counter
	            // reversal.
	            if (bean.getTipoOrigem().equalsIgnoreCase("R"))
	                apropria = TiposApropriacao.EstornoBalcao;
	            // Counter apportionment uses valor, not valorTotal.
	            bean = (LancamentoBean)gerarApropriacoes(bean, apropria, bean.getValor(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	        } else if (tipoApropriacao == 4) {
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.EstornoBalcao, bean.getValor(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	        }
    	}
        return bean;
    }


    /**
     * Public entry for an existing panel. Titles go to the receivable/payable generator with the
     * agreement; launches go to the launch generator, which takes no agreement.
     */
    public static AbstractThreadBean gerarApropriacoes(AbstractThreadBean bean, PanelPlanoContaCentroCusto panelPlanoContaCentroCusto, int campo, ConvenioVO convenio) {

        if (bean instanceof ReceberPagarBean) {
            return gerarApropriacoes((ReceberPagarBean) bean, panelPlanoContaCentroCusto, campo, convenio);
        } else {
            return gerarApropriacoes((LancamentoBean) bean, panelPlanoContaCentroCusto, campo);
        }
    }


    private static AbstractThreadBean gerarApropriacoes(LancamentoBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro, boolean geraPlano, boolean geraCentro) {
        // A null, zero or negative value generates nothing, so absent charges are skipped without
        // a lookup.
        if (bean == null || tipoApropriacao == null || valor == null || valor <= 0) {
            return bean;
        }

        if (geraPlano) {
            bean = gerarApropriacoesPlanoConta(bean, tipoApropriacao, valor, panelPlanoCentro);
        }
        if (geraCentro) {
            bean = gerarApropriacoesCentroCusto(bean, tipoApropriacao, valor, panelPlanoCentro);
        }
        return bean;
    }


    /**
     * Creates one launch plan entry per configured plan of this type, valued at its percentage of
     * valor, falling back to the parent type when this one has none.
     */
    private static LancamentoBean gerarApropriacoesPlanoConta(LancamentoBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
        ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
        Set<ApropriaPlanoContaBean> listaPlanos = null;

        try {
            // The launch tipo is passed to the lookup as is (C or D), without the mapping titles
            // use.
            listaPlanos = servicePlano.getPlanosContasApropriacao(bean.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()), bean.getTipo(), null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Plano de Contas) do campo: " + tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaPlanos == null || listaPlanos.size() == 0) {

            // Nothing configured for this type: fall back to the parent type
            if (tipoApropriacao.getPai() != null) {

                return gerarApropriacoesPlanoConta(bean, tipoApropriacao.getPai(), valor, panelPlanoCentro);

            } else {

                return bean;
            }
        }

        ApropriaPlanoContaBean aux;
        Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator();
        PlanoContaVO auxPlanoVo;
        LancamentoPlanoContaBean lanctoPlano;
        BigDecimal perc;

        while (it.hasNext()) {
            aux = it.next();
            auxPlanoVo = aux.getPlanoConta();
            lanctoPlano = new LancamentoPlanoContaBean();
            lanctoPlano.setEstacao(bean.getEstacao());
            lanctoPlano.setFilial(bean.getFilial());
            lanctoPlano.setLancamento((LancamentoVO) bean.toVO());
            lanctoPlano.setOrigem(getOrigemPadrao(bean.getFilial()));
            lanctoPlano.setPlanoConta(auxPlanoVo);
            lanctoPlano.setInserir(true);

            // Entry value = percentage x valor / 100, rounded to cents; e.g. 60% of 250.00 gives
            // 150.00. Percentages that add up to less than 100 leave part of valor unassigned.
            perc = new BigDecimal(aux.getPercentualApropriacao()).multiply(new BigDecimal((valor))).divide(new BigDecimal(100), RoundingMode.HALF_UP);
            perc = perc.setScale(2, RoundingMode.HALF_UP);

            lanctoPlano.setValor(perc.doubleValue());

            if (panelPlanoCentro == null) {
                panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L, bean.getFilial().getCodigo().toString());
                panelPlanoCentro.adicionarPlanoConta(lanctoPlano, false, true);
            } else {
                panelPlanoCentro.adicionarPlanoConta(lanctoPlano, false, true);
                // After each addition, the bean's set is replaced by a copy of the panel's whole
                // list, so the bean mirrors the panel, including entries from earlier types in the
                // same run.
                bean.setPlanosContas(new HashSet<>(panelPlanoCentro.getPlanoContas()));

            }
        }
        return bean;
    }


    /**
     * Cost-centre counterpart, with the same lookup, fallback and percentage rule.
     */
    private static LancamentoBean gerarApropriacoesCentroCusto(LancamentoBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
        ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
        Set<ApropriaCentroCustoBean> listaCentros = null;

        try {
            listaCentros = serviceCentro.getCentrosCustoApropriacao(bean.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()), bean.getTipo(), null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Centro de Custo) do campo: " + tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaCentros == null || listaCentros.size() == 0) {

            // Nothing configured for this type: fall back to the parent type
            if (tipoApropriacao.getPai() != null) {

                return gerarApropriacoesCentroCusto(bean, tipoApropriacao.getPai(), valor, panelPlanoCentro);

            } else {

                return bean;
            }
        }

        ApropriaCentroCustoBean aux;
        Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator();
        CentroCustoVO auxCentroVo;
        LancamentoCentroCustoBean lanctoCentro;
        BigDecimal perc;

        while (it.hasNext()) {
            aux = it.next();
            auxCentroVo = aux.getCentroCusto();
            lanctoCentro = new LancamentoCentroCustoBean();
            lanctoCentro.setEstacao(bean.getEstacao());
            lanctoCentro.setFilial(bean.getFilial());
            lanctoCentro.setLancamento((LancamentoVO) bean.toVO());
            lanctoCentro.setOrigem(getOrigemPadrao(bean.getFilial()));
            lanctoCentro.setCentroCusto(auxCentroVo);
            lanctoCentro.setInserir(true);

            perc = new BigDecimal(aux.getPercentualApropriacao()).multiply(new BigDecimal((valor))).divide(new BigDecimal(100), RoundingMode.HALF_UP);
            perc = perc.setScale(2, RoundingMode.HALF_UP);

            lanctoCentro.setValor(perc.doubleValue());

            if (panelPlanoCentro == null) {
                panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L, bean.getFilial().getCodigo().toString());
                panelPlanoCentro.adicionarCentroCusto(lanctoCentro, true);
            } else {
                panelPlanoCentro.adicionarCentroCusto(lanctoCentro, true);
                bean.setCentrosCusto(new HashSet<>(panelPlanoCentro.getCentrosCusto()));

            }
        }
        return bean;
    }


	/**
	 * Rebuilds a title's automatic apportionments: removes the listed automatic types, empties the
	 * panel, and books valorTotal to the cash account's plan and centre when they are configured.
	 * The per-type configuration selected by tipoApropriacao then fills the side the cash account
	 * does not cover. The panel must not be null, since it is emptied directly.
	 */
	private static AbstractThreadBean gerarApropriacoes(ReceberPagarBean bean, PanelPlanoContaCentroCusto panelPlanoContaCentroCusto, int tipoApropriacao, ConvenioVO convenio) {
		
		boolean haApropCaixaPlano = false;
		boolean haApropCaixaCentro = false;
		
		//limpar todos os lancamentos de impostos, juros, acrescimos, descontos, ...
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Taxa, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosIRRF, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosISS, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosPIS, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosCSLL, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosCOFINS, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosINSS, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.FaturamentoConvenio, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Juros, panelPlanoContaCentroCusto, Double.MAX_VALUE); 
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Desconto, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Acrescimos, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Multas, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Frete, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosISSRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosINSSRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosCOFINSRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosCSLLRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosIRRFRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosPISRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		
		// Emptying the panel also drops manual entries, so after this call the panel holds only
		// what is generated below.
		panelPlanoContaCentroCusto.removerTodosPlanosContas();
		panelPlanoContaCentroCusto.removerTodosCentrosCusto();
		
		ContaCorrenteBean beanCC = getContaCaixaPadrao(bean.getFilial().getCodigo().toString());
		
		
		//apropriações no Plano de contas/centro de custo no CAIXA da filial
		if (beanCC != null) {
			// Receivables use the revenue plan and credit centre; every other tipo uses the
			// expense plan and debit centre, each for the whole valorTotal.
			if(bean.getTipo().equalsIgnoreCase("R")){
				//receber
				
				if (beanCC.getPlanoReceita() != null) {
					bean = gerarApropriacoesPlanoConta(bean, beanCC.getPlanoReceita(), bean.getValorTotal(), panelPlanoContaCentroCusto);
					haApropCaixaPlano = true;
				}
				
				if (beanCC.getCentroCredito() != null) {
					bean = gerarApropriacoesCentroCusto(bean, beanCC.getCentroCredito(), bean.getValorTotal(), panelPlanoContaCentroCusto);
					haApropCaixaCentro = true;
				}
				
			} else {
				//pagar
				if (beanCC.getPlanoDespesa() != null) {
					bean = gerarApropriacoesPlanoConta(bean, beanCC.getPlanoDespesa(), bean.getValorTotal(), panelPlanoContaCentroCusto);
					haApropCaixaPlano = true;
				}
				
				if (beanCC.getCentroDebito() != null) {
					bean = gerarApropriacoesCentroCusto(bean, beanCC.getCentroDebito(), bean.getValorTotal(), panelPlanoContaCentroCusto);
					haApropCaixaCentro = true;
				}
				
			}
		}
		
		if (!haApropCaixaPlano || !haApropCaixaCentro) {
			// Code 0 apportions the fee, the six taxes and the six retentions.
			if (tipoApropriacao == 0) {
			
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Taxa, bean.getTaxa(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRF, bean.getIrrfValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISS, bean.getIssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPIS, bean.getPisValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLL, bean.getCsllValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINS, bean.getCofinsValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSS, bean.getInssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISSRetido, bean.getIssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSSRetido, bean.getInssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINSRetido, bean.getCofinsRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLLRetido, bean.getCsllRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRFRetido, bean.getIrrfRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPISRetido, bean.getPisRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				
			} else if (tipoApropriacao == 2) {
	
				// Code 2 books valor as billing: support-lab agreements use FaturamentoApoio,
				// other agreements use FaturamentoConvenio, and with no agreement no billing entry
				// is made. Taxes, IPI, ICMS, freight and retentions follow.
				if (convenio != null && convenio.getLabApoio()) {
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.FaturamentoApoio, bean.getValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, convenio);
				} else if (convenio != null && !convenio.getLabApoio()) {
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.FaturamentoConvenio, bean.getValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, convenio);
				}
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRF, bean.getIrrfValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISS, bean.getIssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPIS, bean.getPisValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLL, bean.getCsllValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINS, bean.getCofinsValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSS, bean.getInssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIPI, bean.getValorIpi(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosICMS, bean.getValorIcms(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Frete, bean.getValorFrete(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISSRetido, bean.getIssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSSRetido, bean.getInssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINSRetido, bean.getCofinsRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLLRetido, bean.getCsllRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRFRetido, bean.getIrrfRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPISRetido, bean.getPisRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

			
			} else if (tipoApropriacao == 3) {
				// valores nulos contam como zero
				
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Taxa, bean.getTaxa() == null ? 0 : bean.getTaxa(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				// Code 3 adds interest, discount, surcharge and fine to the fee, taxes and
				// retentions.
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Juros, bean.getValorJuro() == null ? 0 : bean.getValorJuro(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Desconto, bean.getValorDesconto() == null ? 0 : bean.getValorDesconto(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Acrescimos, bean.getValorAcrescimo() == null ? 0 : bean.getValorAcrescimo(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Multas, bean.getValorMulta() == null ? 0 : bean.getValorMulta(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRF, bean.getIrrfValor() == null ? 0 : bean.getIrrfValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISS, bean.getIssValor() == null ? 0 : bean.getIssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPIS, bean.getPisValor() == null ? 0 : bean.getPisValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLL, bean.getCsllValor() == null ? 0 : bean.getCsllValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINS, bean.getCofinsValor()== null ? 0 : bean.getCofinsValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSS, bean.getInssValor()== null ? 0 : bean.getInssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISSRetido, bean.getIssRetidoValor()== null ? 0 : bean.getIssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSSRetido, bean.getInssRetidoValor()== null ? 0 : bean.getInssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINSRetido, bean.getCofinsRetidoValor()== null ? 0 : bean.getCofinsRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLLRetido, bean.getCsllRetidoValor()== null ? 0 : bean.getCsllRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRFRetido, bean.getIrrfRetidoValor()== null ? 0 : bean.getIrrfRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPISRetido, bean.getPisRetidoValor()== null ? 0 : bean.getPisRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				
			}
		}
		
		return bean;
	}


	/**
	 * Per-type gate for titles. A null type, or a missing or non-positive value, generates
	 * nothing, and each side is generated only when its flag is set.
	 */
	private static AbstractThreadBean gerarApropriacoes(ReceberPagarBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro, boolean geraPlano, boolean geraCentro, ConvenioVO convenio) {
		if (bean == null || tipoApropriacao == null || valor == null || valor <= 0)
			return bean;
		if (geraPlano) {
			bean = gerarApropriacoesPlanoConta(bean, tipoApropriacao, valor, panelPlanoCentro, convenio);
		}
		if (geraCentro) {
			bean = gerarApropriacoesCentroCusto(bean, tipoApropriacao, valor, panelPlanoCentro, convenio);
		}
		return bean;
	}


	/**
	 * Creates title plan entries for a type. Billing types try the agreement-specific
	 * configuration first and, when that yields nothing, the filial-wide one. An empty result
	 * falls back to the parent type.
	 */
	private static ReceberPagarBean gerarApropriacoesPlanoConta(ReceberPagarBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro, ConvenioVO convenio) {
		ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
		Set<ApropriaPlanoContaBean> listaPlanos = null;
		try {
			String tipoAux = "";
			// The title's R maps to C and anything else to D before the lookup.
			tipoAux = (bean.getTipo().equals("R") ? "C" : "D");
			if (tipoApropriacao.getTipo() == TiposApropriacao.FaturamentoConvenioApoio.getTipo()
					|| tipoApropriacao.getTipo() == TiposApropriacao.FaturamentoConvenio.getTipo()
					|| tipoApropriacao.getTipo() == TiposApropriacao.FaturamentoApoio.getTipo()) {
				listaPlanos = servicePlano.getPlanosContasApropriacao(bean.getFilial().getCodigo().toString(),
						String.valueOf(tipoApropriacao.getTipo()), tipoAux, convenio.getCodigo().toString());
			}
			// An empty agreement result, or any non-billing type, leads to the filial-wide lookup.
			if (listaPlanos == null || listaPlanos.size() == 0) {
				listaPlanos = servicePlano.getPlanosContasApropriacao(bean.getFilial().getCodigo().toString(), String
						.valueOf(tipoApropriacao.getTipo()), tipoAux, null);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar a Apropriacao Automática (Plano de Contas) do campo: "
							+ tipoApropriacao.toString() + ".\n" + e.getMessage(), e.getStackTrace());
		}
		if (listaPlanos == null || listaPlanos.size() == 0) {
			if (tipoApropriacao.getPai() != null) {
				return gerarApropriacoesPlanoConta(bean, tipoApropriacao.getPai(), valor, panelPlanoCentro, convenio);
			}
		} else {
			Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator();
			while (it.hasNext()) {
				ApropriaPlanoContaBean aux = it.next();
				PlanoContaVO auxPlanoVo = aux.getPlanoConta();
				ReceberPagarPlanoContaBean recPagPlano = new ReceberPagarPlanoContaBean();
				recPagPlano.setFilial(bean.getFilial());
				recPagPlano.setReceberPagar((ReceberPagarVO) bean.toVO());
				recPagPlano.setOrigem(getOrigemPadrao(bean.getFilial()));
				recPagPlano.setPlanoConta(auxPlanoVo);
				recPagPlano.setInserir(true);
				// Entry value = percentage x valor / 100, rounded to cents, as in the launch
				// version.
				BigDecimal perc = new BigDecimal(aux.getPercentualApropriacao().doubleValue());
				perc = perc.multiply(new BigDecimal(valor.doubleValue()));
				perc = perc.divide(new BigDecimal(100), RoundingMode.HALF_UP);
				perc = perc.setScale(2, RoundingMode.HALF_UP);
				recPagPlano.setValor(perc.doubleValue());
				// Without a panel, a local one is created and the entries it returns are added to
				// the bean one by one. With a panel, the bean's set is replaced by a copy of the
				// panel's list.
				if (panelPlanoCentro == null) {
					panelPlanoCentro = new PanelPlanoContaCentroCusto(null,
							PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, bean.getFilial().getCodigo()
									.toString());
					recPagPlano.setInserir(true);
					panelPlanoCentro.adicionarPlanoConta(recPagPlano, false, true);
					ArrayList<AbstractThreadBean> auxPlanos = panelPlanoCentro.getPlanoContas();
					for (int i = 0; i < auxPlanos.size(); i++) {
						bean.addPlanoConta((ReceberPagarPlanoContaBean) auxPlanos.get(i));
					}
				} else {
					panelPlanoCentro.adicionarPlanoConta(recPagPlano, false, true);
					bean.setPlanosContas(new HashSet(panelPlanoCentro.getPlanoContas()));
				}
			}
		}
		return bean;
	}


	/**
	 * Cost-centre counterpart. Here the agreement-specific lookup is tried whenever an agreement
	 * is given, for any type, not only billing types.
	 */
	private static ReceberPagarBean gerarApropriacoesCentroCusto(ReceberPagarBean bean,
			TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro,
			ConvenioVO convenio) {
		ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
		Set<ApropriaCentroCustoBean> listaCentros = null;
		try {
			String tipoAux = "";
			tipoAux = (bean.getTipo().equals("R") ? "C" : "D");
			if (convenio != null) {
				listaCentros = serviceCentro.getCentrosCustoApropriacao(bean.getFilial().getCodigo().toString(),
						String.valueOf(tipoApropriacao.getTipo()), tipoAux, convenio.getCodigo().toString());
			}
			if (listaCentros == null || listaCentros.size() == 0) {
				listaCentros = serviceCentro.getCentrosCustoApropriacao(bean.getFilial().getCodigo().toString(), String
						.valueOf(tipoApropriacao.getTipo()), tipoAux, null);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar a Apropriacao Automática (Centro de Custo) do campo: "
							+ tipoApropriacao.toString(), e.getStackTrace());
		}
		if (listaCentros == null || listaCentros.size() == 0) {
			if (tipoApropriacao.getPai() != null) {
				return gerarApropriacoesCentroCusto(bean, tipoApropriacao.getPai(), valor, panelPlanoCentro, convenio);
			}
		} else {
			Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator();
			while (it.hasNext()) {
				ApropriaCentroCustoBean aux = it.next();
				CentroCustoVO auxCentroVo = aux.getCentroCusto();
				ReceberPagarCentroCustoBean recPagCentro = new ReceberPagarCentroCustoBean();
				recPagCentro.setFilial(bean.getFilial());
				recPagCentro.setReceberPagar((ReceberPagarVO) bean.toVO());
				recPagCentro.setOrigem(getOrigemPadrao(bean.getFilial()));
				recPagCentro.setCentroCusto(auxCentroVo);
				recPagCentro.setInserir(true);
				BigDecimal perc = new BigDecimal(aux.getPercentualApropriacao().doubleValue());
				perc = perc.multiply(new BigDecimal(valor.doubleValue()));
				perc = perc.divide(new BigDecimal(100), RoundingMode.HALF_UP);
				perc = perc.setScale(2, RoundingMode.HALF_UP);
				recPagCentro.setValor(perc.doubleValue());
				if (panelPlanoCentro == null) {
					panelPlanoCentro = new PanelPlanoContaCentroCusto(null,
							PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, bean.getFilial().getCodigo()
									.toString());
					panelPlanoCentro.adicionarCentroCusto(recPagCentro, true);
					ArrayList<AbstractThreadBean> auxCentros = panelPlanoCentro.getCentrosCusto();
					for (int i = 0; i < auxCentros.size(); i++) {
						bean.addCentroCusto((ReceberPagarCentroCustoBean) auxCentros.get(i));
					}
				} else {
					panelPlanoCentro.adicionarCentroCusto(recPagCentro, true);
					bean.setCentrosCusto(new HashSet(panelPlanoCentro.getCentrosCusto()));
				}
			}
		}
		return bean;
	}


	/**
	 * Dispatches a fixed-value plan entry, used for the cash account, to the title or launch
	 * builder; a null bean is returned unchanged.
	 */
	private static AbstractThreadBean gerarApropriacoesPlanoConta(AbstractThreadBean bean, PlanoContaVO planoConta,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		if (bean != null) {
			if (bean instanceof ReceberPagarBean) {
				bean = gerarApropriacoesPlanoConta((ReceberPagarBean) bean, planoConta, valor, panelPlanoCentro);
			} else {
				bean = gerarApropriacoesPlanoConta((LancamentoBean) bean, planoConta, valor, panelPlanoCentro);
			}
		}
		return bean;
	}


	/**
	 * Unlike the per-type builders, the entry receives the whole given value with no percentage
	 * applied.
	 */
	private static ReceberPagarBean gerarApropriacoesPlanoConta(ReceberPagarBean bean, PlanoContaVO planoConta,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		ReceberPagarPlanoContaBean recPagPlano = new ReceberPagarPlanoContaBean();
		recPagPlano.setFilial(bean.getFilial());
		recPagPlano.setReceberPagar((ReceberPagarVO) bean.toVO());
		recPagPlano.setOrigem(getOrigemPadrao(bean.getFilial()));
		recPagPlano.setPlanoConta(planoConta);
		recPagPlano.setInserir(true);
		recPagPlano.setValor(valor);
		if (panelPlanoCentro == null) {
			panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L,
					0L, bean.getFilial().getCodigo().toString());
			panelPlanoCentro.adicionarPlanoConta(recPagPlano, false, true);
			ArrayList<AbstractThreadBean> auxPlanos = panelPlanoCentro.getPlanoContas();
			for (int i = 0; i < auxPlanos.size(); i++) {
				bean.addPlanoConta((ReceberPagarPlanoContaBean) auxPlanos.get(i));
			}
		} else {
			panelPlanoCentro.adicionarPlanoConta(recPagPlano, false, true);
			bean.setPlanosContas(new HashSet(panelPlanoCentro.getPlanoContas()));
		}
		return bean;
	}


	/**
	 * Launch version of the fixed-value plan entry, also stamped with the launch's estacao.
	 */
	private static LancamentoBean gerarApropriacoesPlanoConta(LancamentoBean bean, PlanoContaVO planoConta,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		LancamentoPlanoContaBean lanctoPlano = new LancamentoPlanoContaBean();
		lanctoPlano.setFilial(bean.getFilial());
		lanctoPlano.setLancamento((LancamentoVO) bean.toVO());
		lanctoPlano.setOrigem(getOrigemPadrao(bean.getFilial()));
		lanctoPlano.setPlanoConta(planoConta);
		lanctoPlano.setInserir(true);
		lanctoPlano.setValor(valor);
		lanctoPlano.setEstacao(bean.getEstacao());
		if (panelPlanoCentro == null) {
			panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L,
					bean.getFilial().getCodigo().toString());
			panelPlanoCentro.adicionarPlanoConta(lanctoPlano, false, true);
			ArrayList<AbstractThreadBean> auxPlanos = panelPlanoCentro.getPlanoContas();
			for (int i = 0; i < auxPlanos.size(); i++) {
				bean.addPlanoConta((LancamentoPlanoContaBean) auxPlanos.get(i));
			}
		} else {
			panelPlanoCentro.adicionarPlanoConta(lanctoPlano, false, true);
			bean.setPlanosContas(new HashSet(panelPlanoCentro.getPlanoContas()));
		}
		return bean;
	}


	/**
	 * Cost-centre dispatcher for the cash-account entry; a null bean is returned unchanged.
	 */
	private static AbstractThreadBean gerarApropriacoesCentroCusto(AbstractThreadBean bean, CentroCustoVO centroCusto,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		if (bean != null) {
			if (bean instanceof ReceberPagarBean) {
				bean = gerarApropriacoesCentroCusto((ReceberPagarBean) bean, centroCusto, valor, panelPlanoCentro);
			} else {
				bean = gerarApropriacoesCentroCusto((LancamentoBean) bean, centroCusto, valor, panelPlanoCentro);
			}
		}
		return bean;
	}


	/**
	 * Fixed-value cost-centre entry for a title, with the same panel handling as the plan version.
	 */
	private static ReceberPagarBean gerarApropriacoesCentroCusto(ReceberPagarBean bean, CentroCustoVO centroCusto,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		ReceberPagarCentroCustoBean recPagCentro = new ReceberPagarCentroCustoBean();
		recPagCentro.setFilial(bean.getFilial());
		recPagCentro.setReceberPagar((ReceberPagarVO) bean.toVO());
		recPagCentro.setOrigem(getOrigemPadrao(bean.getFilial()));
		recPagCentro.setCentroCusto(centroCusto);
		recPagCentro.setInserir(true);
		recPagCentro.setValor(valor);
		if (panelPlanoCentro == null) {
			panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L,
					0L, bean.getFilial().getCodigo().toString());
			panelPlanoCentro.adicionarCentroCusto(recPagCentro, true);
			ArrayList<AbstractThreadBean> auxCentros = panelPlanoCentro.getCentrosCusto();
			for (int i = 0; i < auxCentros.size(); i++) {
				bean.addCentroCusto((ReceberPagarCentroCustoBean) auxCentros.get(i));
			}
		} else {
			panelPlanoCentro.adicionarCentroCusto(recPagCentro, true);
			bean.setCentrosCusto(new HashSet(panelPlanoCentro.getCentrosCusto()));
		}
		return bean;
	}


	/**
	 * Fixed-value cost-centre entry for a launch, stamped with its estacao.
	 */
	private static LancamentoBean gerarApropriacoesCentroCusto(LancamentoBean bean, CentroCustoVO centroCusto,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		LancamentoCentroCustoBean lanctoCentro = new LancamentoCentroCustoBean();
		lanctoCentro.setFilial(bean.getFilial());
		lanctoCentro.setLancamento((LancamentoVO) bean.toVO());
		lanctoCentro.setOrigem(getOrigemPadrao(bean.getFilial()));
		lanctoCentro.setCentroCusto(centroCusto);
		lanctoCentro.setInserir(true);
		lanctoCentro.setValor(valor);
		lanctoCentro.setEstacao(bean.getEstacao());
		if (panelPlanoCentro == null) {
			panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L,
					bean.getFilial().getCodigo().toString());
			panelPlanoCentro.adicionarCentroCusto(lanctoCentro, true);
			ArrayList<AbstractThreadBean> auxCentros = panelPlanoCentro.getCentrosCusto();
			for (int i = 0; i < auxCentros.size(); i++) {
				bean.addCentroCusto((LancamentoCentroCustoBean) auxCentros.get(i));
			}
		} else {
			panelPlanoCentro.adicionarCentroCusto(lanctoCentro, true);
			bean.setCentrosCusto(new HashSet(panelPlanoCentro.getCentrosCusto()));
		}
		return bean;
	}


	/**
	 * Default origin for the filial through OrigemService. A null filial or any exception gives
	 * null, with no message. Callers in this class dereference the result directly, so they
	 * require an origin to resolve.
	 */
	public static OrigemVO getOrigemPadrao(FilialVO filial) {
		if (filial != null) {
			try {
				return new OrigemService().getOrigemPadraoEstacao(filial);
			} catch (ThreadDaoException e) {
			} catch (Exception e) {
			}
		}
		return null;
	}


	/**
	 * Maps one of the four charge types to the title's stored value, with nulls as zero. Nenhuma
	 * and every other type give 0, and a null type throws at equals.
	 */
	private static Double getValorApropriacao(ReceberPagarBean bean, TiposApropriacao tipo) {
		Double juro = new Double(0);
		Double multa = new Double(0);
		Double acrescimo = new Double(0);
		Double desconto = new Double(0);
		juro = (bean.getValorJuro() == null ? new Double(0) : bean.getValorJuro());
		multa = (bean.getValorMulta() == null ? new Double(0) : bean.getValorMulta());
		acrescimo = (bean.getValorAcrescimo() == null ? new Double(0) : bean.getValorAcrescimo());
		desconto = (bean.getValorDesconto() == null ? new Double(0) : bean.getValorDesconto());
		if (tipo.equals(TiposApropriacao.Nenhuma)) {
			return 0.0;
		}
		if (tipo.equals(TiposApropriacao.Juros)) {
			return juro;
		}
		if (tipo.equals(TiposApropriacao.Multas)) {
			return multa;
		}
		if (tipo.equals(TiposApropriacao.Acrescimos)) {
			return acrescimo;
		}
		if (tipo.equals(TiposApropriacao.Desconto)) {
			return desconto;
		}
		return new Double(0);
	}


	/**
	 * Launch counterpart of the same mapping.
	 */
	private static Double getValorApropriacao(LancamentoBean bean, TiposApropriacao tipo) {
		Double juro = new Double(0);
		Double multa = new Double(0);
		Double acrescimo = new Double(0);
		Double desconto = new Double(0);
		juro = (bean.getValorJuro() == null ? new Double(0) : bean.getValorJuro());
		multa = (bean.getValorMulta() == null ? new Double(0) : bean.getValorMulta());
		acrescimo = (bean.getValorAcrescimo() == null ? new Double(0) : bean.getValorAcrescimo());
		desconto = (bean.getValorDesconto() == null ? new Double(0) : bean.getValorDesconto());
		if (tipo.equals(TiposApropriacao.Nenhuma)) {
			return 0.0;
		}
		if (tipo.equals(TiposApropriacao.Juros)) {
			return juro;
		}
		if (tipo.equals(TiposApropriacao.Multas)) {
			return multa;
		}
		if (tipo.equals(TiposApropriacao.Acrescimos)) {
			return acrescimo;
		}
		if (tipo.equals(TiposApropriacao.Desconto)) {
			return desconto;
		}
		return new Double(0);
	}


	/**
	 * Copies a title's plan entries to a title or a launch through the given panel. Afterwards the
	 * destination receives every plan the panel holds, not only the copied ones.
	 */
	public static void copiaPlanoConta(ReceberPagarBean origem, AbstractThreadBean destino,
			PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
		if (destino instanceof ReceberPagarBean){
			copiaPlanoConta(origem, (ReceberPagarBean)destino, pnlPlanoCustoPagamento);
		}else{
			copiaPlanoConta(origem, (LancamentoBean)destino, pnlPlanoCustoPagamento);
		}
	}


	/**
	 * Each live entry of the title becomes a new launch entry with the same filial, origin, plan
	 * and value, stamped with the current station and linked to the destination's VO.
	 */
	private static void copiaPlanoConta(ReceberPagarBean origem, LancamentoBean destino,
			PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
		// Irá copiar todos os Planos de Contas do Título para a Baixa
		HashSet<ReceberPagarPlanoContaBean> planosTitulo = (HashSet) origem
				.getPlanosContas();
		EstacaoVO estacao = new EstacaoVO();
		// Variaveis.codigoEstacao must be integer text, or parseInt throws before anything is
		// copied.
		estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
		
		Iterator it = planosTitulo.iterator();
		while (it.hasNext()) {
			ReceberPagarPlanoContaBean aux = (ReceberPagarPlanoContaBean) it.next();
			if (!aux.isRemover()) {
				LancamentoPlanoContaBean novoPgto = new LancamentoPlanoContaBean();
				novoPgto.setInserir(true);
				novoPgto.setEstacao(estacao);
				novoPgto.setFilial(aux.getFilial());
				novoPgto.setLancamento((LancamentoVO) destino.toVO());
				novoPgto.setOrigem(aux.getOrigem());
				novoPgto.setPlanoConta(aux.getPlanoConta());
				novoPgto.setValor(aux.getValor());
				// The panel's debit/credit side is set from the title tipo before each addition: C
				// when the tipo equals Tipos.tipoReceberPagar("R"), D otherwise.
				if (origem.getTipo().equals(Tipos.tipoReceberPagar("R"))) {
					pnlPlanoCustoPagamento.setTipoDebitoCredito("C");
				} else {
					pnlPlanoCustoPagamento.setTipoDebitoCredito("D");
				}
				pnlPlanoCustoPagamento.adicionarPlanoConta(novoPgto, false, true);
			}
		}
		ArrayList<AbstractThreadBean> listaPlanos = null;
		// Inclui os que foram escolhidos na Tela de Plano de Conta
		listaPlanos = pnlPlanoCustoPagamento.getPlanoContas();
		if (listaPlanos != null) {
			// addPlanoConta is called for every panel entry, including entries the panel held
			// before this call.
			for (int i = 0; i < listaPlanos.size(); i++) {
				destino.addPlanoConta((LancamentoPlanoContaBean) listaPlanos.get(i));
			}
		}
	}


    /**
     * Copies the plan-of-accounts entries of a receivable/payable title to
     * another title, using the panel that manages those entries.
     */
    private static void copiaPlanoConta(ReceberPagarBean titulo, ReceberPagarBean tituloPagamento, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        // Title-to-title copy: the same fields without a station, with the destination linked
        // through its own VO.
        HashSet<ReceberPagarPlanoContaBean> planosTitulo = (HashSet) titulo.getPlanosContas();
        Iterator i = planosTitulo.iterator();
        while (i.hasNext()) {
            ReceberPagarPlanoContaBean aux = (ReceberPagarPlanoContaBean) i.next();
            if (aux.isRemover()) {
                continue;
            }
            ReceberPagarPlanoContaBean novoPgto = new ReceberPagarPlanoContaBean();
            novoPgto.setInserir(true);
            novoPgto.setFilial(aux.getFilial());
            novoPgto.setReceberPagar((ReceberPagarVO) tituloPagamento.toVO());
            novoPgto.setOrigem(aux.getOrigem());
            novoPgto.setPlanoConta(aux.getPlanoConta());
            novoPgto.setValor(aux.getValor());
            if (titulo.getTipo().equals(Tipos.tipoReceberPagar("R"))) {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("C");
            } else {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("D");
            }
            pnlPlanoCustoPagamento.adicionarPlanoConta(novoPgto, false, true);
        }
        ArrayList<AbstractThreadBean> listaPlanos = null;
        listaPlanos = pnlPlanoCustoPagamento.getPlanoContas();
        if (listaPlanos != null) {
            for (int x = 0; x < listaPlanos.size(); x++) {
                tituloPagamento.addPlanoConta((ReceberPagarPlanoContaBean) listaPlanos.get(x));
            }
        }
    }


    /**
     * Copies the cost-centre entries of a receivable/payable title to either
     * another title or a launch, depending on the destination bean.
     */
    public static void copiaCentroCusto(ReceberPagarBean titulo, AbstractThreadBean bean, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        if (bean instanceof ReceberPagarBean) {
            copiaCentroCusto(titulo, (ReceberPagarBean) bean, pnlPlanoCustoPagamento);
        } else {
            copiaCentroCusto(titulo, (LancamentoBean) bean, pnlPlanoCustoPagamento);
        }
    }


    /**
     * Each live cost-centre entry is copied to a launch entry, carrying its plan of accounts as
     * well as its centre, value, origin and filial.
     */
    private static void copiaCentroCusto(ReceberPagarBean titulo, LancamentoBean lancamento, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        HashSet<ReceberPagarCentroCustoBean> centrosTitulo = (HashSet) titulo.getCentrosCusto();
        EstacaoVO estacao = new EstacaoVO();
        // The station code is parsed from Variaveis.codigoEstacao, as in copiaPlanoConta.
        estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
        Iterator i = centrosTitulo.iterator();
        while (i.hasNext()) {
            ReceberPagarCentroCustoBean aux = (ReceberPagarCentroCustoBean) i.next();
            if (aux.isRemover()) {
                continue;
            }
            LancamentoCentroCustoBean novoPgto = new LancamentoCentroCustoBean();
            novoPgto.setInserir(true);
            novoPgto.setEstacao(estacao);
            novoPgto.setFilial(aux.getFilial());
            novoPgto.setLancamento((LancamentoVO) lancamento.toVO());
            novoPgto.setOrigem(aux.getOrigem());
            novoPgto.setCentroCusto(aux.getCentroCusto());
            novoPgto.setPlanoConta(aux.getPlanoConta());
            novoPgto.setValor(aux.getValor());
            if (titulo.getTipo().equals(Tipos.tipoReceberPagar("R"))) {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("C");
            } else {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("D");
            }
            pnlPlanoCustoPagamento.adicionarCentroCusto(novoPgto, true);
        }
        ArrayList<AbstractThreadBean> listaCentros = null;
        // Every centre the panel holds after the copy is added to the launch.
        listaCentros = pnlPlanoCustoPagamento.getCentrosCusto();
        if (listaCentros != null) {
            for (int x = 0; x < listaCentros.size(); x++) {
                lancamento.addCentroCusto((LancamentoCentroCustoBean) listaCentros.get(x));
            }
        }
    }


    /**
     * Title-to-title cost-centre copy: the same fields without the station, and the same side
     * setting from the source tipo.
     */
    private static void copiaCentroCusto(ReceberPagarBean titulo, ReceberPagarBean tituloPagamento, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        HashSet<ReceberPagarCentroCustoBean> centrosTitulo = (HashSet) titulo.getCentrosCusto();
        Iterator i = centrosTitulo.iterator();
        while (i.hasNext()) {
            ReceberPagarCentroCustoBean aux = (ReceberPagarCentroCustoBean) i.next();
            if (aux.isRemover()) {
                continue;
            }
            ReceberPagarCentroCustoBean novoPgto = new ReceberPagarCentroCustoBean();
            novoPgto.setInserir(true);
            novoPgto.setFilial(aux.getFilial());
            novoPgto.setReceberPagar((ReceberPagarVO) tituloPagamento.toVO());
            novoPgto.setOrigem(aux.getOrigem());
            novoPgto.setCentroCusto(aux.getCentroCusto());
            novoPgto.setPlanoConta(aux.getPlanoConta());
            novoPgto.setValor(aux.getValor());
            if (titulo.getTipo().equals(Tipos.tipoReceberPagar("R"))) {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("C");
            } else {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("D");
            }
            pnlPlanoCustoPagamento.adicionarCentroCusto(novoPgto, true);
        }
        ArrayList<AbstractThreadBean> listaCentros = null;
        listaCentros = pnlPlanoCustoPagamento.getCentrosCusto();
        if (listaCentros != null) {
            for (int x = 0; x < listaCentros.size(); x++) {
                tituloPagamento.addCentroCusto((ReceberPagarCentroCustoBean) listaCentros.get(x));
            }
        }
    }
}
