/*
 * Builds a fixed-width text lot for an external lab from the selected requisitions, then either
 * returns it for web collection or lets the user save it as an .RCB file. montaArquivo writes a
 * patient line per requisition, followed by a sample line per exam, and each line ends with a
 * check digit from ParserImportacaoMatrix.calculcaDv and a newline. geraAmostra must call amostra
 * before reading col_codigo, because amostra copies the stored collection code into the
 * requisition. imprimeRelatorio shows or renders the lot status report, and getMaiorCodigoLote
 * proposes the next lot number.
 */
package evtevex.laboratorio.triagem.externo.exportadores.matrix;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.matrix.ExameMatrix;
import evtevex.laboratorio.util.parsers.matrix.ParserImportacaoMatrix;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class ExportacaoParaMatrix extends IntegracaoLabExterno implements Exportador{
  /**
   * Record type that opens each line: 10 for a sample line, 11 for a patient line.
   */
  private static final String REGISTRO_AMOSTRA = "10";
  private static final String REGISTRO_PACIENTE = "11";
  private static final String REGISTRO_ATRIBUTO = "12";
  private static final String REGISTRO_DADOS_EXTENDIDOS = "13";
  
  /**
   * Set through setProtocolo and read only for the save dialog's filter label.
   */
  private String protocolo;

  @Override
  public String getTagCodigo(){
    return null;
  }
  
  /**
   * Only numeroLote, requisicoes, st and isColetaWeb are read here. imprimiu ends true only when
   * the content is handed back for web collection or written to the chosen file; a build failure,
   * a cancelled dialog or a write error all give false.
   */
  @Override
  public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno,
      boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface,
      Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
      boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface,
      int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
      String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
      Callable<Boolean> anular,LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno){
    RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
    String arquivo = "";
    // Lot number filled with '0' to 8 characters by preencheVazio, plus .RCB; it also names the
    // content returned for web collection.
    String nomeArquivo = Funcoes.preencheVazio(numeroLote, "0", 8, 1) + ".RCB";
    try{
      // If building fails, the error is shown and the lot is returned as not printed.
      arquivo =   montaArquivo(numeroLote,requisicoes,st);
    }catch(Exception e){
      ErrorLogger.mostraMensagem(null,"Não foi possível gerar lote para lab. de apoio - " + e.getMessage(),e.getStackTrace());
      retorno.setImprimiu(false);
      return retorno;
    }
    // Web collection gets the content, name and extension in the result and never opens a dialog
    // or touches the disk.
    if (isColetaWeb){
      retorno.setXmlLote(arquivo);
      retorno.setNomeArquivoLote(nomeArquivo);
      retorno.setExtensaoArquivo("rcb");
      retorno.setImprimiu(true);
      return retorno;
    }  
    JFileChooser chooser = ComponenteFactory.novoJFileChooser();
    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
    chooser.setSelectedFile(new File(nomeArquivo));
    chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação " + protocolo + "(*.rcb)","RCB"));
    if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION){
      try{
        StringUtil.escreverArquivoTexto(chooser.getSelectedFile().getPath(),arquivo);
        retorno.setImprimiu(true);
        return retorno;
      }catch(Exception e){
      }
    }
    // Reached on a cancelled dialog and also when writing throws, since the catch above is empty.
    retorno.setImprimiu(false);
    return retorno;
  }
   
  /**
   * Each patient line is followed directly by the sample lines of that requisition, all carrying
   * the same lot number. An empty list gives an empty string, and any exception goes up to the
   * catch in exportarExames.
   */
  private String montaArquivo(String numeroLote,List<Registro> requisicoes, Statement st) throws ParseException{
    StringBuilder buf = new StringBuilder();
    for(Registro r:requisicoes){
      buf.append(geraPaciente(r));
      // Each requisition must carry its exams as a List of Registro under listaexames; the cast is
      // unchecked.
      List<Registro> exames = (List<Registro>) r.getValor("listaexames");
      for(Registro exame:exames){
        buf.append(geraAmostra(exame,r,st,numeroLote));
      }
    }
    return buf.toString();
  }
  
  /**
   * Builds the status model for this one lot and lab; with no rows nothing is shown. For web
   * collection the report is returned as PDF bytes. Otherwise it opens in a modal preview, and the
   * empty array is returned once that dialog closes.
   */
  @Override
  public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao,
      Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio)
      throws Exception{
    RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
    ModeloGridTable modelo = rel.getModeloDados(st,new String[]{String.valueOf(numeroLote)},
        new String[]{String.valueOf(codLabExterno)},colunaOrdenacao,requisicoesListaOriginal,filialPadrao, digitosTuboRequisicao,
        digitosTuboFilial);
    if (modelo.getRowCount()>0){
      Gerador gerador = new Gerador(impressoraRelatorio);
      Map<String,Object> variaveis = new HashMap<String,Object>();
      variaveis.put("filtroLote",numeroLote);
      String xmlRelatorio = rel.getXMLRelatorio(st);
      if(isColetaWeb){
        gerador.executar(xmlRelatorio,modelo,variaveis,false,true,isColetaWeb);
        return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
      } else {
        JDialog dialogo = new JDialog(Laboratorio.getInstancia(),"Relatório de lote enviado");
        dialogo.setModal(true);
        dialogo.setSize(new Dimension(750,600));
        dialogo.setLayout(new BorderLayout());
        gerador.setPai(dialogo.getContentPane());
        gerador.setPreVisualizar(true);
        gerador.setZoomPreVisualizar(0.5f);
        // Closing the preview disposes the dialog, which releases the blocking modal setVisible
        // call below.
        gerador.setAcaoFechar(dialogo::dispose);
        gerador.executar(xmlRelatorio,modelo,variaveis);
        ScreenUtil.centralizar(dialogo);
        dialogo.setVisible(true);
      }
    }
    return new byte[0];
  }
  
  /**
   * Despite the name, yields the highest lex_codigo for the lab and branch plus one, e.g. 41 when
   * the top code is 40. With no matching rows, max is NULL, NULL + 1 stays NULL and getInt reads
   * it as 0; an SQL error also gives 0.
   */
  @Override
  public int getMaiorCodigoLote(String numeroLote,String codigoConvenio,LaboratorioExterno configuracaoLabExterno,
      Statement st, String filial){
    try{
      ResultSet rs = st.executeQuery("select max(lex_codigo) + 1 as codigo from loteexterno "
          + "where lae_codigo = " + configuracaoLabExterno.codigoLab
          + " and fil_codigo = " + filial);
      return rs.next() ? rs.getInt("codigo") : 0;
    }catch(SQLException e){
      return 0;
    }
  }
  
  public void setProtocolo(String protocolo){
    this.protocolo = protocolo;
  }
  
  /**
   * Builds one sample line: type, tube code, blanks, LOTE plus the padded lot number, time,
   * priority, material, patient, collection code, date, exam code, 152 blanks and the check digit.
   * Material and exam code come from ExameMatrix parsing ele_xmllabexterno.
   */
  private String geraAmostra(Registro rs,Registro requisicao,Statement st, String numeroLote) throws ParseException{
    StringBuilder buf = new StringBuilder();
    ExameMatrix exame = new ExameMatrix(rs.getString("ele_xmllabexterno"));
    buf.append(REGISTRO_AMOSTRA);
    buf.append(amostra(requisicao, rs,st));
    buf.append(StringUtil.repeteCaractere(' ',6));  
    buf.append(" ");
    buf.append(StringUtil.repeteCaractere(' ',7)); 
    buf.append("LOTE").append(Funcoes.preencheZero(numeroLote, 8));
    buf.append(' ');
    // Time of exr_datamaterial as HH:mm with the colon removed, e.g. 14:05 becomes 1405.
    buf.append(Funcoes.formataData("HH:mm",rs.getDate("exr_datamaterial")).replace(":",""));
    // R only when exr_urgente is present and false; a true or missing value both give U.
    buf.append(rs.getValor("exr_urgente") != null && !rs.getBoolean("exr_urgente") ? 'R' : 'U');  
    buf.append(Funcoes.preencheVazio(exame.getMaterial(), 8, Funcoes.DIREITA)); 
    buf.append(StringUtil.repeteCaractere(' ',6));
    buf.append(Funcoes.preencheZero(requisicao.getString("pac_codigo"), 12));
    buf.append(Funcoes.preencheVazio(requisicao.getString("col_codigo"), 8, Funcoes.DIREITA));
    buf.append(Funcoes.formataData("yyyy/MM/dd",rs.getDate("exr_datamaterial")).replace("/",""));
    buf.append(Funcoes.preencheVazio(exame.getCodigoExame().toString(), 8, Funcoes.DIREITA));
    // Nineteen blocks of 8 spaces, 152 characters in all; removing one shifts the check digit's
    // position.
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    buf.append(StringUtil.repeteCaractere(' ',8));
    // The check digit covers every character appended so far, so it must stay the last field
    // before the newline.
    buf.append(ParserImportacaoMatrix.calculcaDv(buf.toString())).append("\n");
    return buf.toString();
  }
  
  @SuppressWarnings("unused")
  private String campoReservado(int tam){
    return StringUtil.repeteCaractere(' ',tam);
  }
  
  /**
   * Finds the collection tube (ere_tipo C) for this exam and material in the requisition and uses
   * the first row. With no row, or after an SQL error whose message is shown, the tube stays 0.
   * Branch, requisition and tube are zero-filled to the ParametrosGerais digit counts, not the
   * digitosTubo parameters of exportarExames; with counts 2, 6 and 2, the code has ten characters.
   */
  private String amostra(Registro requisicao, Registro exame,Statement st){
    int codRecipiente = 0;
    try{
      StringBuilder sql = new StringBuilder();
      sql.append("select c.col_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo from examerequisicaorecipiente a ");
      sql.append("join recipcoleta b on a.fil_codigo = b.fil_codigo and a.rec_codigo = b.rec_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
      sql.append("left join requisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
      sql.append(" where a.fil_codigo =").append(requisicao.getInt("fil_codigo"));
      sql.append(" and a.exa_codigo ='").append(exame.getString("exa_codigo")).append("'");
      sql.append(" and a.mco_codigo =").append(exame.getString("mco_codigo"));
      sql.append(" and a.req_codigo =").append(requisicao.getInt("req_codigo"));
      sql.append(" and a.ere_tipo ='").append("C").append("'"); 

      ResultSet rs = Conexao.executeQuery(st, sql.toString());
      if(rs.next()){
        codRecipiente = rs.getInt("rec_codigo");
        //leva o codigo da coleta gravado no banco para a requisicao
        requisicao.setValor("col_codigo", rs.getString("col_codigo"));
      }
    }catch(SQLException e){
      ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(), "ExportacaoParaMatrix");
    }
    
    return Funcoes.preencheZero(requisicao.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + 
           Funcoes.preencheZero(requisicao.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()) + 
           Funcoes.preencheZero(codRecipiente, ParametrosGerais.getDigitosTuboTubo());
  }
  
  /**
   * Builds a patient line of 249 characters before the newline. pac_sexo must be one character, or
   * every later position moves, the check digit's included.
   */
  private String geraPaciente(Registro rs) throws ParseException{
    StringBuilder buf = new StringBuilder();
    buf.append(REGISTRO_PACIENTE); // 1 -2
    buf.append(Funcoes.preencheZero(rs.getString("pac_codigo"), 12));// 3 - 12
    buf.append(Funcoes.preencheVazio(nomePaciente(rs.getString("pac_nome")), 50, Funcoes.DIREITA)); // 15 - 50
    buf.append(StringUtil.repeteCaractere(' ', 7));// 65 - 7
    // A missing birth date is written as 8 spaces so the following positions stay fixed.
    buf.append(rs.getValor("pac_datanasc") != null ? Funcoes.formataData("yyyy/MM/dd",rs.getDate("pac_datanasc")).replace("/",""): StringUtil.repeteCaractere(' ',8));// 72 - 8
    buf.append(rs.getString("pac_sexo"));// 80 - 1
    buf.append(' ');// 81 - 1
    buf.append(StringUtil.repeteCaractere(' ', 167));//82 - 167
    buf.append(ParserImportacaoMatrix.calculcaDv(buf.toString())).append("\n");//249 - 1
    
    return buf.toString();
  }
  
  /**
   * Removes accents, upper-cases the name and moves the last word to the front after a comma, e.g.
   * Alfa Beta Gama becomes GAMA, ALFA BETA; a single word is returned unchanged.
   */
  private String nomePaciente(String nome){
    nome = StringUtil.removerAcentos(nome).toUpperCase();
    int i = nome.trim().lastIndexOf(" ");
    if(i > -1){
      String sobreNome = nome.substring(i).trim();
      return sobreNome.concat(", ").concat(nome.substring(0,i));
    }
    return nome;
  }
}
