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

/**
 * Constants for the financial classification and freight-split types. The other constants hold the
 * legend colours, each lightened by 125 except the last.
 */
public class FinanceiroUtil {

  public static final int      TIPO_APROPRIACAO_RECEBERPAGAR = 0;
  public static final int      TIPO_APROPRIACAO_LANCAMENTO   = 1;
  public static final int      TIPO_APROPRIACAO_NOTAFISCAL   = 2;
  public static final int      TIPO_APROPRIACAO_BAIXA        = 3;
  public static final int      TIPO_APROPRIACAO_CAIXA        = 4;
  public static final int      TIPO_APROPRIACAO_REQUISICAO   = 4;

  public static final int      TIPO_RATEIO_FRETE_PRIMEIRA_PARCELA = 0;
  public static final int      TIPO_RATEIO_FRETE_ENTRE_PARCELAS   = 1;
  public static final int      TIPO_RATEIO_FRETE_ULTIMA_PARCELA   = 2;


  /**
   * Reads the card brands from the general parameters, one element per <cartao> entry, in the same
   * order. Returns null when the parameter is missing, and also when it is blank, after showing a
   * message.
   */
  public static BandeirasCartoes[] getCartoesCredito() {
    String xml = ParametrosGerais.getBandeirasCartoes();
    if (xml != null) {
      if (Funcoes.textoVazio(xml)) {
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não há bandeiras de cartões configuradas.", null);
        return null;
      }

      String[] cartoes = StringUtil.getValores(xml, "cartao");
      BandeirasCartoes[] retorno = new BandeirasCartoes[cartoes.length];
      for (int j = 0; j < cartoes.length; j++) {
        String xmlCartao = cartoes[j];
        String bandeira = StringUtil.getValor(xmlCartao, "bandeira");
        String tipo = StringUtil.getValor(xmlCartao, "tipo");
        String prazo = StringUtil.getValor(xmlCartao, "prazo");
        // The structured format needs the <bandeira> tag and a value for it. Any other entry falls
        // back to the old format.
        if (xmlCartao.indexOf("<bandeira>") >= 0 && bandeira != null) {
          // A missing tipo becomes "" and a missing or blank prazo becomes 0. A non-numeric prazo
          // throws NumberFormatException.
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
   * must be a BandeirasCartoes, or the cast fails. An empty array gives "<cartoes></cartoes>".
   */
  public static String montaXMLBandeiras(Object[] bandeiras) {
    StringBuilder buf = new StringBuilder();
    buf.append("<cartoes>");
    for(int i=0; i<bandeiras.length; i++) {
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
   * Levels are the dot-separated parts of the mask, e.g. "9.99.999" has 2 dots, so 3 levels.
   */
  public static int getQuantidadeNiveisPlanoConta() {
    String mascara = ParametrosGerais.getMascaraPlanoConta();
    return StringUtil.contaOcorrencias(mascara, '.')+1;
  }

  public static int getQuantidadeNiveisCentroCusto() {
    String mascara = ParametrosGerais.getMascaraCentroCusto();
    return StringUtil.contaOcorrencias(mascara, '.')+1;
  }


  public static final Color COR_PLANOCONTA_ERRADO                 = ScreenUtil.clarearCor(Color.YELLOW, 125);
  public static final Color COR_CENTROCUSTO_ERRADO                = ScreenUtil.clarearCor(Color.BLUE, 125);
  public static final Color COR_PLANOCONTA_CENTROCUSTO_ERRADO     = ScreenUtil.clarearCor(Color.RED, 125);
  public static final Color COR_PLANOCONTA_NAO_CONFIGURADO        = ScreenUtil.clarearCor(Color.GREEN, 125);
  public static final Color COR_CENTROCUSTO_NAO_CONFIGURADO       = ScreenUtil.clarearCor(Color.DARK_GRAY, 125);
  public static final Color COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO    = Color.ORANGE;
  /**
   * Builds the colour legend on the given panel, or on a new one when null. The components are
   * added with GridBagConstraints, so any other layout is replaced first.
   */
  public static JPanel montaPanelLegenda(JPanel pnlLegenda) {
    if (pnlLegenda == null) {
      pnlLegenda = new JPanel(new GridBagLayout());
    } else if (!(pnlLegenda.getLayout() instanceof GridBagLayout)) {
      pnlLegenda.setLayout(new GridBagLayout());
    }

    // One constraints object is reused for every component, since GridBagLayout keeps its own copy
    // on each add.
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
    Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
    lblLegenda.setFont(font);
    // Each entry uses three columns: swatch, label, then a spacer label.
    c.gridx++;
    pnlLegenda.add(lblLegenda, c);
    c.gridx++;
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
    // The filler at gridx 8 takes the spare width, which keeps row 0 packed to the left. Its
    // weight applies to that whole column, so row 1 lines up the same way.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    pnlLegenda.add(new JLabel(""),c);

    // Row 1 starts again at column 0. Weight and fill are reset so its entries don't stretch.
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

    return pnlLegenda;
  }
}
