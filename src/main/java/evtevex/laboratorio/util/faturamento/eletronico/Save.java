/*
 * Electronic billing protocol whose only working parts are its configuration dialog and its list
 * of allowed exam situations; it writes no file. configurar opens ConfigurarSave with the current
 * XML and returns the edited XML only when the dialog reports OK, otherwise the XML it was given.
 * criarArquivo returns an empty list, situacoesPermitidasExame returns three fixed codes, and most
 * other interface methods return null or false, or do nothing.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.util.faturamento.eletronico.save.ConfigurarSave;
import evtevex.util.tabela.Registro;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Save extends AbstractFaturamentoEletronico
  implements FaturamentoEletronico {

  public static final String TAG_PROTOCOLO = "protocolo";
  public static final String TAG_CODIGOPRESTADOR = "codigoPrestador";
  public static final String TAG_PASTAARQUIVO = "pastaLocal";
  public static final String TAG_USUARIOSSAVE = "usuariosSave";
  public static final String TAG_LISTASAVE = "listaUsuarios";
  public static final String TAG_USUARIOSAVE = "usuarioSave";
  public static final String TAG_NOMEUSUARIOSAVE = "nomeUsuarioSave";
  public static final String TAG_CODIGOSAVE = "codigoSave";
  public static final String TAG_EXAME_EXPORTACAO = "dadosExamesSave";

  @Override
  public String configurar(JFrame parent, String xml) {
    String retorno = xml;
    // A new dialog is created on each call and loaded with the incoming xml before it is shown.
    ConfigurarSave conf = ConfigurarSave.novaInstancia(parent);
    conf.setXml(xml);
    conf.setVisible(true);
    // When OK is not reported, the caller gets back exactly the xml it passed in, so a cancelled
    // dialog keeps the previous configuration.
    if (conf.getOK()) {
      retorno = conf.getXml();
    }
    return retorno;
  }

  @Override
  public Object[] getListaDadosAdicionais() {
    return null;
  }

  @Override
  public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
  }

  @Override
  public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(
    Object owner, int codigoFatura, String codigoConvenio,
    String diretorioArquivos) {
    // Returns an empty list rather than null, so callers iterating the result simply find no
    // files.
    return new ArrayList<>();
  }

  @Override
  public boolean solicitarDiretorioNoInicio() {
    return false;
  }

  @Override
  public String[] situacoesPermitidasExame(String xml) {
    // A new array is built on each call, holding the three codes in this order.
    String[] situacoes = {"C", "I", "E"};
    return situacoes;
  }

  @Override
  public boolean validarCasasDecimais() {
    return true;
  }

  @Override
  public String getCodificacaoArquivo() {
    return null;
  }

  @Override
  public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes,
    Registro configuracaoConvenio) {
  }

  @Override
  public int[] getColunasObrigatoriasSolicitados() {
    return null;
  }

  @Override
  public int[] getColunasObrigatoriasExecutados() {
    return null;
  }

  @Override
  public Registro parseXMLConfiguracao(String xml) {
    return null;
  }

  @Override
  public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia,
    Registro configuracao) {
    return false;
  }

  @Override
  public void preencheValoresCampos(DadosFaturamento requisicao,
    Registro configuracaoEletronico, String guia) {
  }

  @Override
  public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {
  }

  @Override
  public void getValoresPreenchidos(DadosFaturamento requisicao,
    ArrayList<DadosExameFaturamento> exames,
    Registro configuracaoEletronico) {
  }

  @Override
  public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes,
    DadosFaturamento requisicao, DadosFaturamento requisicaoModificada,
    Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {
  }

  @Override
  public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(String versao) {
    return null;
  }

  @Override
  public ArrayList<ErroCampo> getCamposIncorretos(DadosFaturamento requisicao,
    String guia) {
    return null;
  }

  @Override
  public ArrayList<ErroCampoBPA> getCamposIncorretosBPA(
    DadosFaturamento requisicao,
    String guia) {
    return null;
  }

  @Override
  public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
    return null;
  }

  @Override
  public ArrayList<ErroExame> getColunasIncorretasSolicitados(
    DadosFaturamento requisicao,
    String guia) {
    return null;
  }

  @Override
  public ArrayList<ErroExame> getColunasIncorretasExecutados(
    DadosFaturamento requisicao,
    String guia) {
    return null;
  }

  public static String getNomeProtocolo() {
    // Protocol name returned as a plain string; unlike SantaCasaMiguelopolis, this class does not
    // put it into an XML of its own.
    return "Save";
  }

  public Save() {
  }
}
