package evtevex.laboratorio.util.faturamento.eletronico;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.AutorizacaoExame;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.DadosTiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.TipoAtendimento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the electronic billing XML in the TISS layout, producing SP/SADT guides in the namespace
 * given by tagANS. Settings are read from config.
 */
public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

   private String FORMATO_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss.S";

   Registro config = null;
   /**
    * This counter is never reset here, so procedure numbering keeps running across every guide and
    * lot written by the same instance. Other expenses restart at 1 in each guide.
    */
   private int sequencialItem = 0;

   /* ============   Guias SP/SADT ============ */
   private int criarLoteGuias(Statement st,int codigoFatura,Requisicao requisicao,String tagANS, DadosTiss reg) throws SQLException, XMLStringBuilderException {
      XMLStringBuilder retorno = new XMLStringBuilder();
      StringBuilder bufGuias = getSqlGuias(codigoFatura,requisicao);
      List<String> erros = new ArrayList<String>();

      // Records whether situacao has sit_tipoatendimento, so the requisition SQL can be built to
      // match the database schema.
      boolean existeTipoAtendimento = DBUtil.campoExiste(Conexao.getStatement(),"situacao","sit_tipoatendimento");
      boolean versao30100_30200_30201 = isVersaoAcima(VersaoTiss.V_3_01_00);

      final boolean isVersaoAcima30001 = isVersaoAcima(VersaoTiss.V_3_00_01);

      StringBuilder bui;
      PreparedStatement pst;
      PreparedStatement pstAutorizacao;
      HashMap<String,String> nomeExames;

      int qtde = 0;
      // A null result is treated as having no guides, so qtde stays 0.
      final ResultSet rsGuias = Conexao.executeQuery(Conexao.getStatement(),bufGuias.toString());
      if (rsGuias != null) {
         while (rsGuias.next()) {

            qtde++;

            bui = getSqlRequisicoesFaturamento(requisicao,existeTipoAtendimento,rsGuias);

            pst = Conexao.getPreparedStatement(bui.toString());

            bui = getSqlAutorizacao(requisicao,rsGuias);

            pstAutorizacao = Conexao.getPreparedStatement(bui.toString());

            // Reloaded for each guide with the same arguments.
            nomeExames = carregaAgrupaExames(st,codigoFatura,requisicao);

            pst.setInt(1,requisicao.filial);
            pst.setInt(2,codigoFatura);
            pst.setInt(3,requisicao.codigo);

            // Placeholders 4 and 5 are bound only when the guide is a real value (not null, not
            // empty, not "-1") and this is not a repasse. The statement text must contain them
            // exactly under the same condition, or execution fails on an unbound or extra
            // parameter.
            if(rsGuias!=null&&rsGuias.getString("guia")!=null&&!Funcoes.textoVazio(rsGuias.getString("guia"))&&!rsGuias.getString("guia").equalsIgnoreCase("-1")&&!requisicao.isRepasse){
               pst.setString(4, rsGuias.getString("guia"));
               pst.setString(5, rsGuias.getString("guia"));
            }

            final boolean isLimparCaracteresGuia = config.getBoolean("limparCaracteresGuia");
            final boolean isEnviarCaracteresMatricula = config.getBoolean("enviarCaracteresMatricula");

            ResultSet rs = Conexao.executeQuery(pst);

            // The first row supplies the guide header. The do/while further down starts on this
            // same row, so the first exam is still billed.
            if (rs.next()){
               // #######  O cabecalho da guia grava somente uma vez, caso exista mais de 1 exame.

               int configTamanhoGuia = Funcoes.textoVazio(config.getString("tamanhoGuia"))? 0 : Integer.parseInt(config.getString("tamanhoGuia"));

               String codigoGuia = ( rsGuias!=null && rsGuias.getString("guia")!=null ) ? rsGuias.getString("guia") : "-1";

               // A missing guide ("-1" or empty) with guiaAutomatica gets a generated code. For
               // example, with fil_kodigo 3 and req_codigo 1234 the code is "03" + "00001234", or
               // only "00001234" when ignorarCodigoFilial is set. Because this is an else-if
               // chain, generated codes are never character-cleaned.
               if((codigoGuia .equalsIgnoreCase("-1") || Funcoes.textoVazio(codigoGuia))   &&   config.getBoolean("guiaAutomatica")){
                  if(config.getBoolean("ignorarCodigoFilial")){
                     codigoGuia = Funcoes.preencheZero(rs.getString("req_codigo"),8);
                  }else{
                     codigoGuia = Funcoes.preencheZero(rs.getString("fil_kodigo"),2) +
                            Funcoes.preencheZero(rs.getString("req_codigo"),8);
                  }
               } else if(codigoGuia .equalsIgnoreCase("-1") || Funcoes.textoVazio(codigoGuia)){
                  codigoGuia="";
               } else if (isLimparCaracteresGuia) {
                  codigoGuia = StringUtil.limpaString(codigoGuia, new String[] {",", ".", "/", "-"});
               }

               String codigoGuiaPrincipal = rs.getString("req_guiaprincipal");
               // The main guide is always stripped of , . / - whatever limparCaracteresGuia says.
               codigoGuiaPrincipal = StringUtil.limpaString(codigoGuiaPrincipal, new String[] {",", ".", "/", "-"});
               String matricula = rs.getString("req_matricula");
               if (!isEnviarCaracteresMatricula) {
                  matricula = StringUtil.limpaString(matricula, new String[] {",", ".", "/", "-"});
               }
               matricula = StringUtil.testaTamanhoString(matricula, 40);

               final boolean isGuiaPrincipalNotNull = rs.getString("req_guiaprincipal") != null && !Funcoes.textoVazio(rs.getString("req_guiaprincipal"));

               // ##################################################################################################
               // ###################################           SP/SADT           ##################################
               // ##################################################################################################


               if (configTamanhoGuia > 0) {
                  codigoGuia = Funcoes.preencheZero(codigoGuia, configTamanhoGuia);
                  codigoGuiaPrincipal = Funcoes.preencheZero(codigoGuiaPrincipal, configTamanhoGuia);
               }

               retorno.abrir(tagANS + ":guiaSP_SADT");

               if (!isVersaoAcima30001) {
                  //############################################################################################
                  //#  Identificacao Guia -
                  //############################################################################################
                  escreverIdentificacaoGuiaSADT(tagANS, reg, retorno, rs, codigoGuia, codigoGuiaPrincipal);

                  // valorZeroGuiaPrincipal forces "0" even when a main guide exists. Otherwise the
                  // literal text "null" is treated the same as no value.
                  if (config.getBoolean("valorZeroGuiaPrincipal")) {
                     retorno.escrever(tagANS + ":numeroGuiaPrincipal", reg.addHashGuia(codigoGuia, "0"));
                  } else if (isGuiaPrincipalNotNull && !rs.getString("req_guiaprincipal").equalsIgnoreCase("null")) {
                     retorno.escrever(tagANS + ":numeroGuiaPrincipal", reg.addHashGuia(codigoGuia, codigoGuiaPrincipal));
                  }
               }

               escreverCabecalhoGuia(tagANS, reg, retorno, rs, codigoGuia, codigoGuiaPrincipal, isVersaoAcima30001);

               //############################################################################################
               //# Dados de Autorizacao
               //############################################################################################

               final class InfoAutorizacao {
                  String codigoAutorizacao;
                  Date dataAutorizacao;
                  Date validadeAutorizacao;

                  @Override public String toString() {
                     return this.codigoAutorizacao + this.dataAutorizacao + this.validadeAutorizacao;
                  }
               }
               pstAutorizacao.setInt(1, requisicao.filial);
               pstAutorizacao.setInt(2, codigoFatura);
               pstAutorizacao.setInt(3, requisicao.codigo);

               final boolean isGuiaNotNull = rsGuias != null && rsGuias.getString("guia") != null && !Funcoes.textoVazio(rsGuias.getString("guia")) && !rsGuias.getString("guia").equalsIgnoreCase("-1") && !requisicao.isRepasse;

               final boolean isUtilizarGuiaComoAutorizacao = config.getBoolean("utilizarGuiaComoAutorizacao");

               // Same condition as placeholder 4 of the requisition query. The authorization SQL
               // must carry the placeholder only in that case.
               if (isGuiaNotNull) {
                  pstAutorizacao.setString(4, rsGuias.getString("guia"));
               }

               final ResultSet rsAut = Conexao.executeQuery(pstAutorizacao);
               // This next() consumes the first row. The do/while below handles that row before
               // advancing, so no row is skipped.
               boolean isAutorizacaoNotNull = rsAut.next() && !DBUtil.campoNull(rsAut.getString("exr_codautorizacao")) && !Funcoes.textoVazio(rsAut.getString("exr_codautorizacao"));
               // The closing tag further down uses the identical condition. Both must change
               // together or the XML becomes unbalanced.
               if (isAutorizacaoNotNull  || isUtilizarGuiaComoAutorizacao) {
                  retorno.abrir(tagANS + ":dadosAutorizacao");
               }
               InfoAutorizacao autorizacaoEscolhida = null;
               // With utilizarGuiaComoAutorizacao the authorization rows are ignored and the
               // guide's own data is used instead.
               if(isAutorizacaoNotNull  && !isUtilizarGuiaComoAutorizacao) {
                  final AutorizacaoExame telaAutorizacao = new AutorizacaoExame(Laboratorio.getInstancia(), true, false);

                  DadosMaterial mat;
                  final ArrayList<InfoAutorizacao> listaAut = new ArrayList<InfoAutorizacao>();
                  //rs deve estar aberto tendo sido executado antes
                  do {
                     mat = new DadosMaterial(0, rsAut.getString("mco_descricao"), false, false);
                     telaAutorizacao.adicionarExames(rsAut.getString("exa_codigo"), mat, rsAut.getString("exa_descricao"),
                                                     rsAut.getString("exr_codautorizacao"), rsAut.getDate("dataAutorizacao"),
                                                     rsAut.getDate("validadeAutorizacao"), rsAut.getString("exa_codigo"));
                     final InfoAutorizacao infoAut = new InfoAutorizacao();
                     infoAut.codigoAutorizacao = rsAut.getString("exr_codautorizacao");
                     infoAut.dataAutorizacao = rsAut.getDate("dataAutorizacao");
                     infoAut.validadeAutorizacao = rsAut.getDate("validadeAutorizacao");

                     boolean jaInserido = false;
                     for (int i = 0; i < listaAut.size(); i++) {
                        if (listaAut.get(i).toString().equals(infoAut.toString())) {
                           jaInserido = true;
                           break;
                        }
                     }
                     if (!jaInserido) {
                        listaAut.add(infoAut);
                     }

                  }
                  while (rsAut.next());
                  // With more than one distinct authorization, the user picks one in
                  // AutorizacaoExame. If no code matches the choice, or an exception occurs,
                  // nothing is selected. In that case dadosAutorizacao is still opened and closed
                  // but holds no date or password.
                  if (listaAut.size() > 1) {
                     try {
                        if (telaAutorizacao.getCountExames() > 0) {
                           telaAutorizacao.setVisible(true);
                        }

                        final String codigoEscolhido  = telaAutorizacao.getCodigoAutorizacaoEscolhida();
                        for (int i = 0; i < listaAut.size(); i++) {
                           if (listaAut.get(i).codigoAutorizacao.equalsIgnoreCase(codigoEscolhido)) {
                              autorizacaoEscolhida = listaAut.get(i);
                              break;
                           }
                        }
                     }catch(Exception e) {
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                     }
                  } else {
                     autorizacaoEscolhida = listaAut.get(0);
                  }

               }

                  // When the main guide is empty and repetirGuiaOperadora is set, the guide code
                  // itself is repeated as the operator guide number.
                  if(isVersaoAcima30001 && (isAutorizacaoNotNull ||isUtilizarGuiaComoAutorizacao) && config.getBoolean("adicionarGuiaOperadora")){
                     if (config.getBoolean("repetirGuiaOperadora") && Funcoes.textoVazio(rs.getString("req_guiaprincipal"))) {
                        retorno.escrever(tagANS + ":numeroGuiaOperadora", reg.addHashGuia(codigoGuia, codigoGuia));
                     } else {
                        retorno.escrever(tagANS + ":numeroGuiaOperadora", reg.addHashGuia(codigoGuia, codigoGuiaPrincipal));
                     }
                  }

               // Preference order: the lot's guide, then req_guiaprincipal, then null.
               String guiaExame = isGuiaNotNull ? rsGuias.getString("guia") : isGuiaPrincipalNotNull ? rs.getString("req_guiaprincipal") : null;

               if (isLimparCaracteresGuia) {
                  guiaExame = StringUtil.limpaString(codigoGuia, new String[] {",", ".", "/", "-"});
               }

               // An authorization counts only with a non-empty code and a non-null date.
               final boolean isAutorizacaoEscolhidaNotNull = autorizacaoEscolhida != null && autorizacaoEscolhida.codigoAutorizacao != null && !Funcoes.textoVazio(autorizacaoEscolhida.codigoAutorizacao) && autorizacaoEscolhida.dataAutorizacao != null;
               if(isUtilizarGuiaComoAutorizacao || isAutorizacaoEscolhidaNotNull){
                  Date dataAutorizacao = isUtilizarGuiaComoAutorizacao ? rs.getDate("dataGuia"): autorizacaoEscolhida.dataAutorizacao;
                  retorno.escrever(tagANS + ":dataAutorizacao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", dataAutorizacao)));
                  if(isVersaoAcima30001){
                     // The password is cut to its first 20 characters. When the guide is used as
                     // the authorization and guiaExame is null, codigoGuia is sent instead.
                     retorno.escrever(tagANS + ":senha",
                                      reg.addHashGuia(codigoGuia, (isUtilizarGuiaComoAutorizacao ?
                                                                   (guiaExame != null ?
                                                                    (guiaExame.length() > 20 ?
                                                                     guiaExame.substring(0, 20) :
                                                                     guiaExame) :
                                                                    codigoGuia) :
                                                                   (autorizacaoEscolhida.codigoAutorizacao.length() > 20 ?
                                                                    autorizacaoEscolhida.codigoAutorizacao.substring(0, 20) :
                                                                    autorizacaoEscolhida.codigoAutorizacao))));
                     // When validadeGuia is null, validity falls back to dataGuia. Older layouts
                     // below use validadeSenha and have no such fallback.
                     Date validadeAutorizacao = isUtilizarGuiaComoAutorizacao ? rs.getDate("validadeGuia") != null ? rs.getDate("validadeGuia") : rs.getDate("dataGuia") : autorizacaoEscolhida.validadeAutorizacao;
                     if(validadeAutorizacao != null) {
                        retorno.escrever(tagANS + ":dataValidadeSenha", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", validadeAutorizacao)));
                     }
                  } else {
                     retorno.escrever(tagANS + ":senhaAutorizacao", reg.addHashGuia(codigoGuia, (isUtilizarGuiaComoAutorizacao ? (guiaExame != null ? (guiaExame.length() > 20 ? guiaExame.substring(0, 20) : guiaExame) : codigoGuia) :
                                                                                                  (autorizacaoEscolhida.codigoAutorizacao.length() > 20 ?
                                                                                                   autorizacaoEscolhida.codigoAutorizacao.substring(0, 20) :
                                                                                                   autorizacaoEscolhida.codigoAutorizacao))));
                     Date validadeAutorizacao = isUtilizarGuiaComoAutorizacao && !isAutorizacaoEscolhidaNotNull ? rs.getDate("validadeGuia") : autorizacaoEscolhida.validadeAutorizacao;
                     if(validadeAutorizacao != null) {
                        retorno.escrever(tagANS + ":validadeSenha", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", validadeAutorizacao)));
                     }
                  }

               }

               if (isAutorizacaoNotNull  || isUtilizarGuiaComoAutorizacao) {
                  retorno.fechar(tagANS + ":dadosAutorizacao");
               }

               //############################################################################################
               //# Dados do Beneficiario -
               //############################################################################################
               escreverDadosBeneficiario(tagANS, reg, retorno, rs, codigoGuia, matricula, isVersaoAcima30001);

               //############################################################################################
               //# Dados do Solicitante -
               //############################################################################################
               escreverDadosSolicitante(tagANS, reg, requisicao, retorno, rs, codigoGuia, isVersaoAcima30001);

               //############################################################################################
               //# Dados do Profissional Executante -
               //############################################################################################

               final String cbos = getCbos(rs);

               escreverPrestadorExecutante(tagANS, reg, retorno, rs, codigoGuia, isVersaoAcima30001);

               if(isVersaoAcima30001){

                  //############################################################################################
                  //# Dados da Solicitao -
                  //############################################################################################
                  escreverDadosSolicitacao(tagANS,reg,retorno,rs,codigoGuia);

                  //############################################################################################
                  //# Dados do Executante -
                  //############################################################################################
                  escreverDadosExecutante(tagANS,reg,retorno,rs,codigoGuia,versao30100_30200_30201);

                  //############################################################################################
                  //# Dados da Atendimento -
                  //############################################################################################
                  escreverDadosAtendimento(tagANS,reg,retorno,rs,codigoGuia,config);
               } else {
                  //############################################################################################
                  //#  Dados da Atendimento -
                  //############################################################################################
                  retorno.escrever(tagANS + ":caraterAtendimento", reg.addHashGuia(codigoGuia, "E"));

                  // The collection date is used when present. Otherwise the request date exr_data
                  // is used.
                  if (config.getBoolean("utilizarDataColeta")) {
                     retorno.escrever(tagANS + ":dataHoraAtendimento", reg.addHashGuia(codigoGuia, Funcoes.formataData(FORMATO_TIMESTAMP, rs.getTimestamp("exr_datamaterial") == null ? rs.getTimestamp("exr_data") : rs.getTimestamp("exr_datamaterial"))));
                  } else {
                     retorno.escrever(tagANS + ":dataHoraAtendimento", reg.addHashGuia(codigoGuia, Funcoes.formataData(FORMATO_TIMESTAMP, rs.getTimestamp("exr_data"))));
                  }

                  // The diagnosis block is written only when a CID-10 code is found.
                  String cid = pegaCodigoCid10(rs.getString("fil_codigo"), rs.getString("req_codigo"));
                  if (!Funcoes.textoVazio(cid)) {
                     escreverDiagnosticoAtendimento(tagANS, reg, retorno, codigoGuia, cid);
                  }

                  String descTipoAtendimento = config.getValor("tipoAtendimento").toString();
                  // utilizarSADTInternado overrides the configured tipoAtendimento with fixed
                  // codes.
                  if (config.getBoolean("utilizarSADTInternado")) {
                     retorno.escrever(tagANS + ":tipoSaida", reg.addHashGuia(codigoGuia, "4"));
                     retorno.escrever(tagANS + ":tipoAtendimento", reg.addHashGuia(codigoGuia, "07"));

                  } else {
                     retorno.escrever(tagANS + ":tipoSaida", reg.addHashGuia(codigoGuia, "3"));
                     retorno.escrever(tagANS + ":tipoAtendimento", reg.addHashGuia(codigoGuia, TipoAtendimento.getCodigoPorTipoAtendimento(descTipoAtendimento)));
                  }
               }

               XMLStringBuilder retornoProcedimentos = new XMLStringBuilder();
               XMLStringBuilder retornoOutrasDespesas = new XMLStringBuilder();

               double valorTotalServicos = 0;
               double valorTotalOutrasDespesas = 0;

               // Global price decimals and rounding apply unless the convenio enables its own
               // settings.
               int casasDecimais = ParametrosGerais.getCasasPrecoExame();
               RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();
               final DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(rs.getString("fil_codigo"), rs.getInt("con_codigo"));
               if(!Funcoes.objectIsNull(dadosConvenios) && dadosConvenios.getConvenioUtilizarCasasDecimais()){
                  casasDecimais = dadosConvenios.getConvenioCasasPrecoExame();
                  arredondamentoPreco = dadosConvenios.getConvenioTipoArredondamentoPrecoRoundingMode();
               }

               int sequencialDespesa = 1;
               do {

                  // Rows flagged exa_servicotiss go to outrasDespesas. All other rows are
                  // procedures and advance the shared item counter.
                  if (!rs.getBoolean("exa_servicotiss")) {

                     sequencialItem++;

                     if (!versao30100_30200_30201) {
                        // The V1 writer receives the running total before the current row is
                        // added.
                        escreverProcedimentoExecutadoV1(tagANS, reg, retornoProcedimentos, nomeExames, rs, codigoGuia, isVersaoAcima30001, valorTotalServicos);
                        valorTotalServicos += rs.getDouble("total");
                     } else {
                        escreverProcedimentoExecutadoV2(tagANS, reg, retornoProcedimentos, nomeExames, rs, codigoGuia, cbos, isVersaoAcima30001, requisicao, sequencialItem, casasDecimais, arredondamentoPreco);
                        valorTotalServicos += rs.getDouble("total");
                     }

                  } else {
                     escreveDespesas(tagANS, retornoOutrasDespesas, sequencialDespesa, rs, nomeExames, casasDecimais, arredondamentoPreco, reg, codigoGuia);
                     valorTotalOutrasDespesas += rs.getDouble("total");
                     sequencialDespesa++;
                  }
               } while (rs.next());

               // Wrappers are written only when they have content. The procedures tag name depends
               // on the layout version.
               if (!retornoProcedimentos.vazio()) {
                  retorno.abrir(tagANS + (isVersaoAcima30001? ":procedimentosExecutados" : ":procedimentosRealizados"));
                  retorno.escrever(removeQuebraLinha(retornoProcedimentos.getXML()));
                  retorno.fechar(tagANS + (isVersaoAcima30001? ":procedimentosExecutados" : ":procedimentosRealizados"));
               }
               if (!retornoOutrasDespesas.vazio()) {
                  retorno.abrir(tagANS.concat(":outrasDespesas"));
                  retorno.escrever(removeQuebraLinha(retornoOutrasDespesas.getXML()));
                  retorno.fechar(tagANS.concat(":outrasDespesas"));
               }

               retorno.abrir(tagANS + ":valorTotal");

               // BigDecimal para arredondar os totais
               final BigDecimal bigDecimal = new BigDecimal(String.valueOf(valorTotalServicos)).setScale(casasDecimais, arredondamentoPreco);
               retorno.escrever(tagANS + (isVersaoAcima30001? ":valorProcedimentos" : ":servicosExecutados"), reg.addHashGuia(codigoGuia, bigDecimal.toString()));
               final BigDecimal bigDeciamlOutrasDespesas = new BigDecimal(String.valueOf(valorTotalOutrasDespesas)).setScale(casasDecimais, arredondamentoPreco);
               // The grand total is the sum of the two already-rounded parts, not the rounded sum.
               // With HALF_UP at scale 2, services of 10.005 and expenses of 5.005 give 10.01 +
               // 5.01 = 15.02.
               BigDecimal bigDecimal1 = new BigDecimal(String.valueOf(valorTotalServicos)).setScale(casasDecimais, arredondamentoPreco);
               bigDecimal1 = bigDecimal1.add(bigDeciamlOutrasDespesas);
               retorno.escrever(tagANS + (isVersaoAcima30001? ":valorTotalGeral" : ":totalGeral"), reg.addHashGuia(codigoGuia, bigDecimal1.toString()));

               retorno.fechar(tagANS + ":valorTotal");

               retorno.fechar(tagANS + ":guiaSP_SADT");
            }
            // The requisition statement is closed once per guide, after its rows have been
            // consumed.
            Conexao.fecharStatement(pst);

         }
      }

      // When errors exist, the XML of the whole lot is discarded, the errors are passed on through
      // reg, and the guide count is still returned.
      if (!erros.isEmpty()) {
         String.format("CBOS do m\u00e9dico ou conv\u00eanio configurado n\u00e3o \u00e9 v\u00e1lido para a vers\u00e3o do Tiss acima da %s:\n%s", VersaoTiss.V_3_00_01.getDescricao(), StringUtil.implode(erros, "\n"));
         reg.linhaDados = "";
         reg.erros.addAll(erros);
         return qtde;
      }

      // All guides of the lot are concatenated in the order of the guide query.
      reg.linhaDados = retorno.getXML();
      return qtde;
   }

}
