package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.vo.cadastro.exame.ExameMatColetaHospitalVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;

/**
 * The material grid keeps more than its three titled columns: the save code reads column 3 as the
 * row's DadosModelo and column 4 as a state code, "1" or "2".
 */
public class Exame extends FrmCadPadrao implements ActionListener {

  DadosModelo dados;                                                            // dados do material coletado
  /**
   * Holds material codes removed from the grid; apagaTabelasExameMaterial uses each one as
   * mco_codigo and writes a matching web delete command.
   */
  private ArrayList<String> listaExcluidos = new ArrayList();  // lista de excluídos
  TTextField txtSinonimo = new TTextField(200);
  JTextArea txtDiagnostico = new JTextArea();
  TTextField txtDescricao = new TTextField(200);
  JCheckBox checkProibido = new JCheckBox("Bloquear exame");
  JTextArea txtInterferencia = new JTextArea();
  /**
   * Field initializers run after the superclass constructor, so these labels use
   * tipoFilialAlimentos as it stands when the form is built. Later changes to the flag do not
   * rename the boxes.
   */
  JCheckBox checkWebPaciente = new JCheckBox(tipoFilialAlimentos?"Bloquear empresa":"Bloquear paciente");
  JCheckBox checkWebConvenio = new JCheckBox("Bloquear convênio");
  JCheckBox checkWebMedico = new JCheckBox(tipoFilialAlimentos?"Bloquear coletador":"Bloquear médico");
  JCheckBox checkWebDestino = new JCheckBox("Bloquear destino");
  JCheckBox checkWebFiscal = new JCheckBox("Bloquear fiscal");
  JCheckBox checkWebResponsavel = new JCheckBox("Bloquear responsável");
  ModeloGridTable modeloHist = new ModeloGridTable(new String[]{"Código","Mnemônico","Histórico"});
  ModeloGridTable modeloMatCol = new ModeloGridTable(new String[]{"Código","Abrev","Material coletado"});
  private boolean adicionarCampoQuantificacao = false;

  ////////////////////////////////////////////////
  // funções de geração de comando para exportar do exame para web
  private ArrayList geraComandoExportaExame(Statement statement, String codigo, int linha, DadosModelo dados) throws SQLException,
      SalvaDadosException {

    ArrayList listaComando = new ArrayList();
    // Holds 26 name/value pairs, with the name at each even index and its value at the next odd
    // index. Growing the array means adding a pair, not a single slot.
    String comando[] = new String[52];
    comando[0] = "codigoBase";comando[1] = Variaveis.codigoBaseWeb;
    comando[2] = "codigoExame";comando[3] = codigo;
    comando[4] = "codigoMaterialExame";comando[5] = String.valueOf(dados.getCodMatCol());
    comando[6] = "descricaoExame";comando[7] = txtDescricao.getText();
    comando[8] = "modoColetaExame";comando[9] = dados.getColeta();
    comando[10] = "sinonimoExame";comando[11] = txtSinonimo.getTextDB();
    comando[12] = "metodoExame";comando[13] = dados.getDescMetodo();
    comando[14] = "ambExame";comando[15] = dados.getCodigoAMB();
    comando[16] = "cbhpmExame";comando[17] = dados.getCodigoCBHPM();
    comando[18] = "prazoExame";comando[19] = dados.getDescPrazo();
    // Only the reference value passes through HTML entity handling; the other free-text fields go
    // out as typed.
    comando[20] = "valorReferenciaExame";comando[21] = StringUtil.tratarEntidadesHTML(dados.getReferencia());
    comando[22] = "interferenciaExame";comando[23] = txtInterferencia.getText();
    comando[24] = "diagnosticoExame";comando[25] = txtDiagnostico.getText();
    comando[26] = "modoPreparoExame";comando[27] = dados.getPreparo();
    comando[28] = "materialExame";comando[29] = dados.getDescMatCol();
    comando[30] = "preparoAmostraExame";comando[31] = dados.getPrepAmostra();
    comando[32] = "amostraInadequadaExame";comando[33] = dados.getInadequada();
    comando[34] = "conservacaoExame";comando[35] = dados.getConservacao();
    comando[36] = "procedimentoExame";comando[37] = dados.getProcedimento();
    // se o exame é proibido ou o material coletado é proibido, marca o exame como proibido
    comando[38] = "bloqueadoExame";comando[39] = (dados.getMaterialProibido() || checkProibido.isSelected())?"S":"N";
    // These flags go out as "true" or "false", unlike bloqueadoExame, which uses "S" or "N".
    comando[40] = "proibidoPaciente";comando[41] = isProibido(checkWebPaciente);
    comando[42] = "proibidoConvenio";comando[43] = isProibido(checkWebConvenio);
    comando[44] = "proibidoMedico";comando[45] = isProibido(checkWebMedico);
    comando[46] = "proibidoDestino";comando[47] = isProibido(checkWebDestino);
    comando[48] = "proibidoFiscal";comando[49] = isProibido(checkWebFiscal);
    comando[50] = "proibidoResponsavel";comando[51] = isProibido(checkWebResponsavel);
    // Element 0 is the grid row and element 1 the command array. geraComandoExportaExameWEB reads
    // them back by these positions.
    listaComando.add(linha);
    listaComando.add(comando);
    return listaComando;
  }

  // gera comando na web
  private void geraComandoExportaExameWEB(Statement statement,ArrayList<ArrayList> listaComando) throws SQLException,
      SalvaDadosException {

    for (ArrayList alComando : listaComando) {
      // Empty entries are skipped. Any other entry must hold the row followed by a String array,
      // or the parse or cast below throws.
      if (!alComando.isEmpty()) {
        int linha = Integer.parseInt(alComando.get(0).toString());
        String[] comando = (String[])alComando.get(1);
        // exporta para web se a exportação estiver habilitada
        if (Variaveis.exportarWebFilial) {
          // Row state "2" is sent as action "A"; any other state, including "1", is sent as "I".
          DBUtil.insereExportaWeb(statement,"exames",(modeloMatCol.getValueAt(linha,4).toString().equals("2")?"A":"I"),ParametrosGerais.getCopiaExame(),comando);
        }
        DBUtil.gravaAutoCopiaWeb("exames",Variaveis.filialPadrao,ParametrosGerais.getCopiaExame(),statement,comando,1,(modeloMatCol.getValueAt(linha,4).toString().equals("2")?"A":"I"),true);
      }
    }
  }

  // se está proibido
  private String isProibido(JCheckBox checkBox) {
    return String.valueOf(checkBox.isSelected());
  }

  // função que salva o material coletado do exame
  private DadosModelo salvaExameMatColeta(Statement statement,SalvaDados salvar,String codigo,
                                   DadosModelo dados, int linha) throws SQLException,
                                   SalvaDadosException {
    salvar.setTabela("examematcoleta");
    // State "1" maps to operation 0 and any other state to operation 2. The operation is set even
    // when the row is then skipped, so salvar keeps it for whoever uses it next.
    salvar.setOperacao(modeloMatCol.getValueAt(linha,4).toString().equals("1")?0:2);
    // Rows in any state other than "1" or "2" write nothing and return dados unchanged.
    if (modeloMatCol.getValueAt(linha,4).toString().equals("1") || modeloMatCol.getValueAt(linha,4).toString().equals("2")) {
      salvar.limpar();
      // Branch, exam and material are added with the flag pair that is reversed from the data
      // columns, the same pattern every table here uses for its identifying columns.
      salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
      salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
      salvar.adicionaCampo("mco_codigo",2,false,true,dados.getCodMatCol());
      salvar.adicionaCampo("emc_default",4,true,false,dados.getMaterialPadrao());
      salvar.adicionaCampo("emc_instrcoleta",0,true,false,StringUtil.textoDBEscape(dados.getColeta()));
      salvar.adicionaCampo("emc_preparo",0,true,false,StringUtil.textoDBEscape(dados.getPreparo()));
      salvar.adicionaCampo("emc_prepamostra",0,true,false,StringUtil.textoDBEscape(dados.getPrepAmostra()));
      salvar.adicionaCampo("emc_inadequada",0,true,false,StringUtil.textoDBEscape(dados.getInadequada()));
      salvar.adicionaCampo("emc_referencia",0,true,false,StringUtil.textoDBEscape(dados.getReferencia()));
      salvar.adicionaCampo("emc_procedimento",0,true,false,StringUtil.textoDBEscape(dados.getProcedimento()));
      salvar.adicionaCampo("emc_mensagem",0,true,false,StringUtil.textoDBEscape(dados.getMensagem()));
      salvar.adicionaCampo("emc_instrucaocoleta",0,true,false,StringUtil.textoDBEscape(dados.getInstrucoesColeta()));
      salvar.adicionaCampo("prz_codigo",2,true,false,dados.getCodPrazo());
      salvar.adicionaCampo("met_codigo",2,true,false,dados.getCodMetodo());
      salvar.adicionaCampo("emc_solicitarjejum",4,true,false,dados.getJejum());
      salvar.adicionaCampo("emc_pagina",2,true,false,dados.getPagina());
      salvar.adicionaCampo("emc_ordem",2,true,false,dados.getOrdem());
      salvar.adicionaCampo("emc_pergunta",0,true,false,StringUtil.textoDBEscape(dados.getPerguntas()));
      salvar.adicionaCampo("emc_codigoamb",0,true,false,StringUtil.textoDBEscape(dados.getCodigoAMB()));
      salvar.adicionaCampo("emc_codigocbhpm",0,true,false,StringUtil.textoDBEscape(dados.getCodigoCBHPM()));
      salvar.adicionaCampo("emc_conservacao",0,true,false,StringUtil.textoDBEscape(dados.getConservacao()));
      salvar.adicionaCampo("emc_diasconserva",2,true,false,dados.getDiasConservacao());
      salvar.adicionaCampo("emc_temperaturainicial",0,true,false,StringUtil.textoDBEscape(dados.getTemperaturaConservacaoInicial()));
      salvar.adicionaCampo("emc_temperaturafinal",0,true,false,StringUtil.textoDBEscape(dados.getTemperaturaConservacaoFinal()));
      salvar.adicionaCampo("emc_obrigamedicamento",4,true,false,dados.getObrigaMedicamento());
      salvar.adicionaCampo("emc_obrigadum",4,true,false,dados.getObrigaDUM());
      salvar.adicionaCampo("emc_obrigapeso",4,true,false,dados.getObrigaPeso());
      salvar.adicionaCampo("emc_obrigaaltura",4,true,false,dados.getObrigaAltura());
      salvar.adicionaCampo("emc_obrigavolume",4,true,false,dados.getObrigaVolume());
      salvar.adicionaCampo("emc_obrigatempodiurese",4,true,false,dados.getObrigaTempoDiurese());
      salvar.adicionaCampo("emc_imprimirmapa",4,true,false,dados.getImprimirMapa());
      salvar.adicionaCampo("emc_marcarexterno",4,true,false,dados.getMarcarComoExterno());
      salvar.adicionaCampo("emc_proibido",4,true,false,dados.getMaterialProibido());
      salvar.adicionaCampo("emc_proibidoapoio",4,true,false,dados.isMaterialProibidoApoio());
      salvar.adicionaCampo("emc_custosimples",2,true,false,dados.getCustoSimples());
      // With no external laboratories, both columns are written as null, clearing any earlier
      // value.
      if (dados.getCountLabExternos() > 0) {
        salvar.adicionaCampo("lae_codigo",2,true,false,dados.getLabExternos(dados.getLabExternoPadrao()>0?dados.getLabExternoPadrao()-1:dados.getLabExternoPadrao()).getLaboratorio());
        salvar.adicionaCampo("emc_xmllabexterno",0,true,false,StringUtil.textoDBEscape(dados.getLabExternos(dados.getLabExternoPadrao()).getXmllabexterno()));
      } else {
        salvar.adicionaCampo("lae_codigo",2,true,false,null);
        salvar.adicionaCampo("emc_xmllabexterno",0,true,false,null);
      }
      salvar.adicionaCampo("emc_temposoroteca",2,true,false,dados.getDiasSoroteca());
      salvar.adicionaCampo("emc_tipotemposoroteca",0,true,false,StringUtil.textoDBEscape(dados.getTipoDiasSoroteca()));
      salvar.adicionaCampo("emc_conservarsoroteca",0,true,false,StringUtil.textoDBEscape(dados.getConservarSoroteca()));
      salvar.adicionaCampo("emc_obrigafotopaciente",4,true,false,dados.getObrigaFotoPaciente());
      salvar.adicionaCampo("emc_obrigabiometriapaciente",4,true,false,dados.getObrigaBiometriaPaciente());
      salvar.adicionaCampo("emc_xmlintegrahospital",0,true,false,StringUtil.textoDBEscape(dados.getXmlIntegracaoHospital()));
      salvar.adicionaCampo("emc_quantidadelaminas",2,true,false,dados.getCopiasEtiquetaLamina());
      salvar.adicionaCampo("emc_preparoespecial",4,true,false,dados.isPreparoEspecial());
      salvar.adicionaCampo("emc_materialcongelado",4,true,false,dados.isMaterialCongelado());
      salvar.adicionaCampo("emc_duplaconferencia",4,true,false,dados.isDuplaConferencia());
      salvar.adicionaCampo("emc_exigirprocedencia",4,true,false,dados.isExigirProcedencia());
      salvar.adicionaCampo("emc_obrigaperiodogestacional",4,true,false,dados.isExigirPeriodoGestacional());
      // The quantification limit column is written only when this flag is set. Otherwise the row
      // is saved without it.
      if (adicionarCampoQuantificacao) {
        salvar.adicionaCampo("emc_limitequantificacao",0,true,false,StringUtil.textoDBEscape(dados.getLimiteQuantificacao()));
      }
      DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
    }

    return dados;
  }

  // conta os materiais proibidos para apoio e grava a exclusão de cada um
  private int getQtdeExameProibidoApoio(String codigo,DadosModelo dados) throws Exception {

    Statement statement = Conexao.getStatement();
    int qtde=0;

    for (int i=0; i<modeloMatCol.getRowCount(); i++) {
      if (dados.isMaterialProibidoApoio()) {
        qtde++;
        Util.gravaExclusaoExame(statement,codigo,String.valueOf(dados.getCodMatCol()));
      }
    }
    return qtde;
  }

  // salva os setores
  private void salvaExameSetor(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {
    // Operation 0 is set even when there are no sector rows, so salvar keeps it afterwards.
    salvar.setOperacao(0);
    if (modeloSetor.getRowCount()>0) {
      salvar.setTabela("examesetor");
      for (int i=0; i<modeloSetor.getRowCount(); i++) {
        salvar.limpar();
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        salvar.adicionaCampo("set_codigo",2,false,true,modeloSetor.getValueAt(i,0));
        // indica se é o setor padrão do exame
        salvar.adicionaCampo("ese_default",4,true,false,!Funcoes.textoVazio(modeloSetor.getValueAt(i,5).toString()));
        // Columns 2 to 4 must hold Boolean values. A null cell or another type throws here.
        salvar.adicionaCampo("ese_printmapa",4,true,false,((Boolean)modeloSetor.getValueAt(i,2)).booleanValue());
        salvar.adicionaCampo("ese_printetqcoleta",4,true,false,((Boolean)modeloSetor.getValueAt(i,3)).booleanValue());
        salvar.adicionaCampo("ese_printetqtriagem",4,true,false,((Boolean)modeloSetor.getValueAt(i,4)).booleanValue());
        DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
      }
    }
  }

  // conta quantos setores da lista estão marcados como padrão
  private int getQtdeDefaulSetor() {

    int quantidadeDefault=0;

    for (int i=0; i<modeloSetor.getRowCount(); i++) {
      if (!Funcoes.textoVazio(modeloSetor.getValueAt(i,5).toString())) {
        quantidadeDefault++;
      }
    }
    return quantidadeDefault;
  }

  // grava os históricos
  private void salvaExameHistorico(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {
    // The operation is not set here, so these rows are written with whatever operation salvar
    // already carries.
    if (modeloHist.getRowCount()>0) {
      salvar.setTabela("examehistorico");
      for (int i=0; i<modeloHist.getRowCount(); i++) {
        salvar.limpar();
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        salvar.adicionaCampo("his_codigo",2,false,true,modeloHist.getValueAt(i,0));
        DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
      }
    }
  }

  // função que apaga os registros auxiliares
  private ArrayList apagaTabelasExameMaterial(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {

    ArrayList listaComando = new ArrayList();
    String[] comando;

    // deleta da examematcoleta
    if (listaExcluidos.size()>0) {
      salvar.setTabela("examematcoleta");
      for (int i=0; i<listaExcluidos.size(); i++) {
        salvar.limpar();
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        salvar.adicionaCampo("mco_codigo",2,false,true,listaExcluidos.get(i));
        DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
        // gera comando para apagar na copia web
        comando = new String[6];
        comando[0]="codigoBase";comando[1]=Variaveis.codigoBaseWeb;
        comando[2]="codigoExame";comando[3]=codigo;
        comando[4]="codigoMaterialExame";comando[5]=listaExcluidos.get(i).toString();
        listaComando.add(comando);
      }
    }
    return listaComando;
  }

  // apaga registros auxiliares da web
  private void apagaTabelasExameMaterialWEB(Statement statement,ArrayList<String[]> listaComando) throws SQLException,
      SalvaDadosException {

    // Each command is recorded with action "D". Export records depend on exportarWebFilial, while
    // gravaAutoCopiaWeb always runs.
    for (String[] comando : listaComando) {
      // exporta para web se a exportação estiver habilitada
      if (Variaveis.exportarWebFilial) {
        DBUtil.insereExportaWeb(statement,"exames","D",ParametrosGerais.getCopiaExame(),comando);
      }
      DBUtil.gravaAutoCopiaWeb("exames",Variaveis.filialPadrao,ParametrosGerais.getCopiaExame(),statement,comando,1,"D",true);
    }
  }

  // remove ligações entre método e modelo
  private void removeLigacaoMetodoModelo(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {

    Modelos m;
    MetodoModelo modelo;
    // This local variable hides the dados field; each row's own DadosModelo is read from column 3.
    DadosModelo dados;

    // remove ligações entre métodos e modelos
    for (int i=0; i<modeloMatCol.getRowCount(); i++) {
      dados = (DadosModelo)modeloMatCol.getValueAt(i,3);
      for (int ilayout=0; ilayout<dados.getCountModelos(); ilayout++) {
        m = dados.getModelos(ilayout);
        for (int j=0; j<m.getCountMetodoModelo(); j++) {
          modelo = m.getMetodoModelo(j);
          salvar.limpar();
          // The operation, table and fields are reset inside the innermost loop, so each call
          // starts from a clean salvar.
          salvar.setOperacao(1);
          salvar.setTabela("examelayoutmetodo");
          salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
          salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
          salvar.adicionaCampo("lay_codigo",2,false,true,m.getCodigo());
          salvar.adicionaCampo("met_codigo",2,false,true,modelo.getCodigoMetodo());
          DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
        }
      }
    }
  }

  // remove ligação entre exame e o material coletado do hospital
  private void removeLigacaoExameMatColetaHospital(Statement statement,SalvaDados salvar,String codigo) throws SQLException,
      SalvaDadosException {

    DadosModelo dados;
    // só processa os materiais que têm integrações com hospitais
    for (int i=0; i<modeloMatCol.getRowCount(); i++) {
      dados = (DadosModelo)modeloMatCol.getValueAt(i,3);
      // Materials whose integration list is null or empty are skipped.
      if (dados.getIntegracoesHospitais() != null && !dados.getIntegracoesHospitais().isEmpty()) {
        for (ExameMatColetaHospitalVO emch: dados.getIntegracoesHospitais()) {
          salvar.limpar();
          salvar.setOperacao(1);
          salvar.setTabela("examematcoletahospital");
          salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
          salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
          salvar.adicionaCampo("mco_codigo",0,false,true,emch.getMatColeta().getCodigo());
          salvar.adicionaCampo("emh_sistema",0,false,true,StringUtil.textoDBEscape(emch.getSistema().getCodigo()));
          DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
        }
      }
    }
  }
}
