/*
 * A configurator component for a data field: at design time it paints either its bound field name
 * or its own name, and at data entry time it builds either a read-only or an editable widget.
 * getPropriedades builds the list of editable properties, and some entries appear only when
 * "resultado anterior" is on or an automatic-check calculation type is active. getAtributos writes
 * the settings as tagged text. setAtributos and the two copiarAtributosDe methods restore them,
 * with updates switched off through setAtualizar until the inherited attributes have been applied.
 * getComponenteDigitacao copies these settings onto a TextoEstatico when a saved value exists
 * outside editing, and onto a DadosDigitacao otherwise.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorCampoBanco;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorConferenciaAutomatica;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorMascaraDados;
import evtevex.laboratorio.configurador.propriedade.EditorPercentual;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.DadosDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

public class Dados
    extends AbstractComponente
    implements Digitavel, ComponenteEditor {
  /**
   * Empty means no field is bound, and paint then shows getNome() instead.
   */
  private String campoBanco = "";
  private String mascara = "";
  private int alinHor = SwingConstants.LEFT;
  private boolean quebrarLinha = false;
  private String tagSelecionada = null;
  /**
   * Holds a text flag; isConferenciaAutomatica treats only "sim" (any case) as on.
   */
  private String conferenciaAutomaticaResultado = "não";
  /**
   * Stays null until setAtributos or one of the copiarAtributosDe methods creates or copies one,
   * and getAtributos writes no delta or percentage tags while it is null.
   */
  private ValoresPercentualDeltaCheck percentualDeVariacao;
  
  public Dados() {
    super();
    setTamanho(new Dimension(75, 25));
  }

  @Override
  public List<Propriedade> getPropriedades() {
    List<Propriedade> list = super.getPropriedades();
    // In interfaceamento mode only the inherited properties are offered.
    if (!modoInterfaceamento()) {
      list.add(new Propriedade("cor da fonte", EditorColor.class));
      list.add(new Propriedade("cor de fundo", EditorColor.class));
      list.add(new Propriedade("fonte", EditorFont.class));
      list.add(new Propriedade("resultado anterior", EditorBoolean.class));
      // The tag property is listed only while "resultado anterior" is true, so toggling it changes
      // the list on the next call.
      if (getResultadoAnterior())
        list.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
      if (!getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Desativada"))
        list.add(new Propriedade(EditorConferenciaAutomatica.
                                 getDescricao(), EditorConferenciaAutomatica.class));
      // The percentage row appears for type "Média" whatever the flag says, but for "Valores
      // normais e média" only when the automatic check is on; with that type and the flag "não" it
      // is left out.
      if ( (isConferenciaAutomatica() &&
            getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Valores normais e média")) ||
          (getTipoCalculoConferenciaAutomatica().equalsIgnoreCase("Média")))
        list.add(new Propriedade("percentual de variação",
                                 EditorPercentual.class));
      list.add(new Propriedade("ligações", EditorLigacoes.class));
      list.add(new Propriedade("campo do banco", EditorCampoBanco.class));
      list.add(new Propriedade("remover vazio", EditorBoolean.class));
      list.add(new Propriedade("alinhamento horizontal",
                               EditorAlinhamentoHorizontal.class));
      list.add(new Propriedade("opaco", EditorBoolean.class));
      list.add(new Propriedade("imprimir", EditorBoolean.class));
      list.add(new Propriedade("máscara", EditorMascaraDados.class));
      list.add(new Propriedade("quebrar linha", EditorBoolean.class));
    }
    return list;
  }

  @Override
  public String getAtributos() {
    // Tags are appended after the inherited attributes, and colours are stored as signed getRGB
    // integers.
    StringBuffer str = new StringBuffer(super.getAtributos());
    str.append(StringUtil.getTag("corDaFonte", String.valueOf(getCorDaFonte().getRGB())));
    str.append(StringUtil.getTag("corDeFundo", String.valueOf(getCorDeFundo().getRGB())));
    str.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(getFonte())));
    str.append(StringUtil.getTag("campoDoBanco", getCampoDoBanco()));
    str.append(StringUtil.getTag("opaco", String.valueOf(getOpaco())));
    str.append(StringUtil.getTag("mascara", getMascara()));
    str.append(StringUtil.getTag("quebrarLinha", String.valueOf(getQuebrarLinha())));
    str.append(StringUtil.getTag("conferenciaResultadoAutomatico", getConferenciaAutomatica()));
    // The deltaCheck tag is written only when there are delta-check values, while
    // percentualVariacao is written whenever the object exists.
    if(percentualDeVariacao!= null){
      if (percentualDeVariacao.existeValoresDeltaCheck()) {
        str.append(StringUtil.getTag("deltaCheck", percentualDeVariacao.getAtributos()));
      }
      str.append(StringUtil.getTag("percentualVariacao", percentualDeVariacao.toString()));
    }
    // The result tag is saved only with "resultado anterior" on, although setAtributos always
    // reads the tag back.
    if (getResultadoAnterior()) {
      str.append(StringUtil.getTag("tagResultado", getTagResultado()));
    }
    return str.toString();
  }

  @Override
  public void setAtributos(String atr) {
    // The fields are restored with setAtualizar(false), and it is set back to true only after
    // super.setAtributos has also run.
    setAtualizar(false);
    setCorDeFundo(StringUtil.getColor(atr, "corDeFundo"));
    setCorDaFonte(StringUtil.getColor(atr, "corDaFonte"));
    setFonte(StringUtil.getFonte(StringUtil.getValor(atr, "fonte")));
    setCampoDoBanco(StringUtil.getValor(atr, "campoDoBanco"));
    setMascara(StringUtil.getValor(atr, "mascara"));
    setQuebrarLinha(StringUtil.getBoolean(atr, "quebrarLinha"));
    setOpaco(StringUtil.getBoolean(atr, "opaco"));
    // Goes through setTagResultado, so the tag is also registered with the page when one is set.
    setTagResultado(StringUtil.getValor(atr, "tagResultado"));
    setConferenciaAutomatica(StringUtil.getValor(atr, "conferenciaResultadoAutomatico"));
    if (percentualDeVariacao == null) {
      percentualDeVariacao = new ValoresPercentualDeltaCheck();
    }
    percentualDeVariacao.setAtributos(StringUtil.getValor(atr, "deltaCheck"));
    // Dots are removed first and then commas become dots, so "1.234,5" becomes "1234,5" and then
    // "1234.5".
    percentualDeVariacao.setPercentualVariacao(StringUtil.getValor(atr, "percentualVariacao").replace(".", "").replace(",", "."));
    super.setAtributos(atr);
    setAtualizar(true);
  }

  @Override
  public Component getComponenteDigitacao(boolean edicao) {
    // A read-only TextoEstatico is returned only outside editing and when salvoValor is set; it
    // shows the raw result text but carries the value converted by converte.
    if (!edicao && salvoValor) {
      TextoEstatico texto = new TextoEstatico();
      texto.setDono(this);
      texto.setName(getNome());
      texto.setFont(getFont());
      // Recebe o atributo do componente dados
      texto.setDimensoes(getDimensoes()); 
      texto.setText(getValorResultado());
      texto.setValor(converte(getValorResultado()));
      texto.setForeground(getCorDaFonte());
      texto.setBackground(getCorDeFundo());
      texto.setOpaque(getOpaco());
      texto.setHorizontalAlignment(getAlinhamentoHorizontal());
      texto.setImprimir(getImprimir());
      texto.setQuebrarLinha(getQuebrarLinha());
      return texto;
    } else {
      // Unlike the read-only text, the editable widget also receives the field binding, mask,
      // links, "resultado anterior" and "remover vazio" settings.
      DadosDigitacao dados = new DadosDigitacao();
      dados.setDono(this);
      dados.setName(getNome());
      dados.setDimensoes(getDimensoes());
      dados.setOpaque(getOpaco());
      dados.setBackground(getCorDeFundo());
      dados.setForeground(getCorDaFonte());
      dados.setFont(getFonte());
      dados.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
      dados.setCampoBanco(getCampoDoBanco());
      dados.setMascara(getMascara());
      dados.setQuebrarLinha(getQuebrarLinha());
      dados.setImprimir(getImprimir());
      dados.setResultadoAnterior(getResultadoAnterior());
      dados.setLigacoes(getLigacoes());
      dados.setRemoverVazio(getRemoverVazio());
      return dados;
    }
  }

  @Override
  public void copiarAtributosDe(Componente comp) {
    setAtualizar(false);
    super.copiarAtributosDe(comp);
    // Only a Dados source copies these fields; any other component copies only the inherited
    // attributes.
    if (comp instanceof Dados) {
      Dados d = (Dados) comp;
      setCampoDoBanco(d.getCampoDoBanco());
      setMascara(d.getMascara());
      setOpaco(d.getOpaco());
      setCorDeFundo(d.getCorDeFundo());
      setFonte(d.getFonte());
      setCorDaFonte(d.getCorDaFonte());
      setQuebrarLinha(d.getQuebrarLinha());
      ValoresPercentualDeltaCheck valDeltaCheck = d.getPercentualDeVariacao();
      if(valDeltaCheck!=null)
        setPercentualDeVariacao((ValoresPercentualDeltaCheck)valDeltaCheck.clone());
    }
    setAtualizar(true);
  }

  /**
   * Unlike setAtributos, this restores neither opacity, result tag nor the automatic-check flag.
   */
  @Override
  public void copiarAtributosDe(String xml) {
    setAtualizar(false);
    setCorDeFundo(StringUtil.getColor(xml, "corDeFundo"));
    setCorDaFonte(StringUtil.getColor(xml, "corDaFonte"));
    setFonte(StringUtil.getFonte(StringUtil.getValor(xml, "fonte")));
    setCampoDoBanco(StringUtil.getValor(xml, "campoDoBanco"));
    setMascara(StringUtil.getValor(xml, "mascara"));
    setQuebrarLinha(StringUtil.getBoolean(xml, "quebrarLinha"));
    if (percentualDeVariacao == null) {
      percentualDeVariacao = new ValoresPercentualDeltaCheck();
    }
    // Only commas are swapped here, so "12,5" becomes "12.5" with no dots removed first.
    percentualDeVariacao.setPercentualVariacao(StringUtil.getValor(xml, "percentualVariacao").replace(",", "."));
    percentualDeVariacao.setAtributos(StringUtil.getValor(xml, "deltaCheck"));
    super.copiarAtributosDe(xml);
    setAtualizar(true);
  }

  @Override
  public String getNomeBase() {
    return "Dados";
  }

  public String getCampoDoBanco() {
    return campoBanco;
  }

  /**
   * Unlike the other setters here, this one calls atualizar(), so a change to the binding is
   * applied at once.
   */
  public void setCampoDoBanco(String campo) {
    campoBanco = campo;
    atualizar();
  }

  public String getMascara() {
    return mascara;
  }

  public void setMascara(String mascara) {
    this.mascara = mascara;
  }

  /**
   * Opacity and background live in the Swing component itself, so the getters and setters here
   * keep no copy of their own.
   */
  public void setOpaco(boolean opaco) {
    setOpaque(opaco);
  }

  public boolean getOpaco() {
    return isOpaque();
  }

  public void setCorDeFundo(Color cor) {
    setBackground(cor);
  }

  public Color getCorDeFundo() {
    return getBackground();
  }

  @Override
  public int getAlinhamentoHorizontal() {
    return alinHor;
  }

  @Override
  public void setAlinhamentoHorizontal(int alinhamento) {
    alinHor = alinhamento;
  }

  public void setQuebrarLinha(boolean wordWrap) {
    quebrarLinha = wordWrap;
  }

  public boolean getQuebrarLinha() {
    return quebrarLinha;
  }

  @Override
  public ValoresPercentualDeltaCheck getPercentualDeVariacao() {
    return percentualDeVariacao;
  }

  public void setPercentualDeVariacao(ValoresPercentualDeltaCheck percentualVariacao) {
    this.percentualDeVariacao = percentualVariacao;
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    g.setColor(getForeground());
    FontMetrics met = g.getFontMetrics();
    int h = met.getHeight();
    String str = (campoBanco.length() > 0) ? campoBanco : getNome();
    // With width 75 and text 40 wide, LEFT gives x 3, RIGHT gives 75-40-3 = 32, and any other
    // alignment gives (75-40)/2 = 17.
    int x = (alinHor == SwingConstants.LEFT)
        ? 3
        : (alinHor == SwingConstants.RIGHT)
        ? (getWidth() - met.stringWidth(str) - 3)
        : ( (getWidth() - met.stringWidth(str)) / 2);
    // The baseline is placed near the vertical middle: with height 25 and font height 16 it is
    // 12+8-2 = 18.
    g.drawString(str, x, ( (getHeight() / 2) + (h / 2)) - 2);
    g.setColor(Color.gray);
    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
  }

  /**
   * Returns a Double when the text from StringUtil.strDecimal is an optionally negative decimal
   * with a dot, such as "-3.25"; anything else, for example "1e3" or empty text, returns the
   * original string.
   */
  private Object converte(String str) {
    String tmp = StringUtil.strDecimal(str);
    if (Funcoes.textoVazio(tmp) || !tmp.matches("\\-?\\d+(\\.\\d+)?"))
      return str;
    return new Double(tmp);
  }

  @Override
  public void setTagResultado(String tag) {
    // The previous tag is released from the page before the new one is registered; with no page,
    // the tag is only kept locally.
    if(!Funcoes.textoVazio(this.tagSelecionada) && pag != null)
      pag.removeTagEmUso(this.tagSelecionada);
    this.tagSelecionada = tag;
    if(pag != null)
      pag.adicionaTagEmUso(tag, this);
  }

  @Override
  public String getTagResultado() {
    return tagSelecionada;
  }

  @Override
  public void setConferenciaAutomatica(String validacao) {
    this.conferenciaAutomaticaResultado = validacao;
  }

  @Override
  public String getConferenciaAutomatica() {
    return conferenciaAutomaticaResultado;
  }
  
  @Override
  public boolean isConferenciaAutomatica()
  {
    // An empty calculation type always counts as off.
    String tipoCalculo = getTipoCalculoConferenciaAutomatica();
    if(Funcoes.textoVazio(tipoCalculo))
      return false;
    else
      return getConferenciaAutomatica().equalsIgnoreCase("sim") &&
              !tipoCalculo.equalsIgnoreCase("Desativada") &&
              (tipoCalculo.equalsIgnoreCase("Média") || tipoCalculo.equalsIgnoreCase("Valores normais e média"));
  }

  /**
   * Returns the same value as getTipoCalculoConferenciaAutomatica.
   */
  @Override
  public String getTipoConferenciaAutomatica() {
    return getTipoCalculoConferenciaAutomatica();
  }
  
  @Override
  public void atualizaComboTagResultado()
  {
    // pag must be non-null here; when it has no gerenciador, nothing is notified.
    if(pag.getGerenciador() != null)
      pag.getGerenciador().dadosAlterados(null);
  }
  
  @Override
  public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
    // Returns the inherited map itself rather than a copy.
    return mapCampoImportacao;
  }
}
