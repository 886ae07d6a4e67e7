package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExameUtil {

    public static Map<String, Object> getDadosExameRequisicao2(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame,
                                                              String codigoMaterial, String filial, boolean fecharStatement,
                                                              boolean bloquearNome, Map<String, Object> dadosCabecalho, boolean impressao,
                                                              boolean considerarConferencia, boolean enviarErrosConsole, boolean pesquisarPrecoPorMetodologia,
                                                              String filialPadrao, String variaveisLogin) {
        ResultSet res = null;
        Map<String, Object> tabela = new HashMap<>();
        HashMap<Object, Object> mapPerformance = new HashMap<>();
        StringBuilder sqlTemp = new StringBuilder();
        if (st != null && codigoRequisicao != null && !Funcoes.textoVazio(codigoRequisicao)) {
            try {
                String getWhere = getCodicaoFilialExameMaterialRequisicao(filial, codigoRequisicao, codigoExame, codigoMaterial);
                executaConsultaSeparadaPerformance(stTemp, mapPerformance, sqlTemp, "resultadoRetificadoExame", getWhere);
                if (!Funcoes.textoVazio(codigoExame) && !Funcoes.textoVazio(codigoMaterial)) {
                    consultaDadosUltimaRetificacaoPerformance(stTemp, mapPerformance, sqlTemp, getWhere);
                }

                Date[] datas = Impressao.pegaUltimaDataExameRequisicao(st, filial, codigoRequisicao);
                Date dataUltimaDigitacao = null;
                Date dataUltimaConferencia = null;
                Date dataUltimaColeta = null;
                if (datas != null && datas.length == 3) {
                    dataUltimaDigitacao = datas[0];
                    dataUltimaConferencia = datas[1];
                    dataUltimaColeta = datas[2];
                }
                mapPerformance.put("dataUltimaDigitacao", dataUltimaDigitacao);
                mapPerformance.put("dataUltimaConferencia", dataUltimaConferencia);
                mapPerformance.put("dataUltimaColeta", dataUltimaColeta);
                
                HashMap<String, Registro> mapDatas = Impressao.pegaDataHistoricoSituacoes(stTemp, filial, codigoRequisicao, "", "", false, "I", "L", "C");
                Date dataPrimeiraColeta = Impressao.pegaPrimeiraDataExameRequisicao(st, filial, codigoRequisicao);
                mapPerformance.put("dataPrimeiraColeta", dataPrimeiraColeta);
                Date dataPrimeiraImpressao = mapDatas.get("I") == null ? null : mapDatas.get("I").getDate("datahoramin");
                mapPerformance.put("dataPrimeiraImpressao", dataPrimeiraImpressao == null ? "" : dataPrimeiraImpressao);
                Date dataPrimeiraDigitacao = mapDatas.get("L") == null ? null : mapDatas.get("L").getDate("datahoramin");
                mapPerformance.put("dataPrimeiraDigitacao", dataPrimeiraDigitacao == null ? "" : dataPrimeiraDigitacao);
                Date dataPrimeiraConferencia = mapDatas.get("C") == null ? null : mapDatas.get("C").getDate("datahoramin");
                mapPerformance.put("dataPrimeiraConferencia", dataPrimeiraConferencia == null ? null : dataPrimeiraConferencia);
                
                boolean temExamesIncompletos = Impressao.verificaExamesEmAndamento(st, filial, codigoRequisicao, considerarConferencia);
                mapPerformance.put("temExamesIncompletos", temExamesIncompletos);
                boolean temExamesCertificadosInmetro = false;
                if (Variaveis.tipoFilialPadrao.equals("A")) {
                    temExamesCertificadosInmetro = Impressao.verificaExamesCertificadosInmetro(st, filial, codigoRequisicao);
                }
                mapPerformance.put("temExamesCertificadosInmetro", temExamesCertificadosInmetro);
                String datasColeta = Impressao.pegaDatasColetaExames(st, filial, codigoRequisicao);
                mapPerformance.put("datasColeta", datasColeta);
                Registro alteracoes = null;
                Registro alteracoesComConferencia = null;
                Registro alteracoesOficiais = null;
                Registro alteracoesComConferenciaOficiais = null;
                mapPerformance.put("alteracoes", alteracoes);
                mapPerformance.put("alteracoesComConferencia", alteracoesComConferencia);
                mapPerformance.put("alteracoesOficiais", alteracoesOficiais);
                mapPerformance.put("alteracoesComConferenciaOficiais", alteracoesComConferenciaOficiais);
                String sqlAlteracoes = getSQLAlteracoes(filial, codigoRequisicao, "C");
                ResultSet resultSet = stTemp.executeQuery(sqlAlteracoes);
                if (resultSet.next()) {
                    do {
                        if (resultSet.getString("rlo_tipo").equalsIgnoreCase("C")) {
                            alteracoesComConferencia = new Registro(resultSet);
                            mapPerformance.put("alteracoesComConferencia", alteracoesComConferencia);
                        } else if (null != alteracoesComConferencia) {
                            alteracoes = new Registro(resultSet);
                            mapPerformance.put("alteracoes", alteracoes);
                        }
                    } while (resultSet.next());
                }
                String sqlAlteracoesOficiais = getSQLAlteracoes(filial, codigoRequisicao, "D");
                ResultSet rs = stTemp.executeQuery(sqlAlteracoesOficiais);
                if (rs.next()) {
                    do {
                        if (rs.getString("rlo_tipo").equalsIgnoreCase("D")) {
                            alteracoesComConferenciaOficiais = new Registro(rs);
                            mapPerformance.put("alteracoesComConferenciaOficiais", alteracoesComConferenciaOficiais);
                        } else if (null != alteracoesComConferenciaOficiais) {
                            alteracoesOficiais = new Registro(rs);
                            mapPerformance.put("alteracoesOficiais", alteracoesOficiais);
                        }
                    } while (rs.next());
                }
                int maiorQuantidadeRetificacaoLaudo = Impressao.getMaiorQuantidadeRetificacoesLaudo(stTemp, filial, codigoRequisicao);
                mapPerformance.put("maiorQuantidadeRetificacaoLaudo", maiorQuantidadeRetificacaoLaudo);
                
                int quantidadeAlteracoesRequisicao = 0;
                int quantidadeAlteracoesComConferenciaRequisicao = 0;
                mapPerformance.put("quantidadeAlteracoesRequisicao", quantidadeAlteracoesRequisicao);
                mapPerformance.put("quantidadeAlteracoesComConferenciaRequisicao", quantidadeAlteracoesComConferenciaRequisicao);
                try {
                    resultSet = stTemp.executeQuery(getSqlQuantidadeAlteracao(codigoRequisicao, filial));
                    if (resultSet.next()) {
                        do {
                            if (resultSet.getString("rlo_tipo").equalsIgnoreCase("A")) {
                                quantidadeAlteracoesRequisicao = resultSet.getInt(2);
                                mapPerformance.put("quantidadeAlteracoesRequisicao", quantidadeAlteracoesRequisicao);
                            } else {
                                quantidadeAlteracoesComConferenciaRequisicao = resultSet.getInt(2);
                                mapPerformance.put("quantidadeAlteracoesComConferenciaRequisicao", quantidadeAlteracoesComConferenciaRequisicao);
                            }
                        } while (resultSet.next());
                    }
                } finally {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                }
                if (dadosCabecalho == null || dadosCabecalho.size() == 0) {
                    dadosCabecalho = getDadosCabecalhoRequisicao(st, stTemp, filial, codigoRequisicao, false, bloquearNome, mapPerformance, enviarErrosConsole, filialPadrao, variaveisLogin);
                }
                tabela.putAll(dadosCabecalho);
                try {
                    res = st.executeQuery(getSqlDadosExameRequisicao(codigoRequisicao, codigoExame, codigoMaterial, filial));
                    if (res.next()) {
                        ResultSetMetaData meta = res.getMetaData();
                        
                        ResultSet rs2 = stTemp.executeQuery(Impressao.getSqlDescricaoVolumeRecipientesColetaTriagemExameRequisicao(filial, res.getString("codigoExame"), res.getString("codigoMaterial"), true));
                        String[] recepienteVolumeColeta = Impressao.pegaDescricaoRecipientesColetaTriagemExameRequisicao(rs2);
                        rs2 = stTemp.executeQuery(Impressao.getSqlDescricaoVolumeRecipientesColetaTriagemExameRequisicao(filial, res.getString("codigoExame"), res.getString("codigoMaterial"), false));
                        String[] recepienteVolumeTriagem = Impressao.pegaDescricaoRecipientesColetaTriagemExameRequisicao(rs2);

                        Date dataImpressaoEtqTriagemInicial = !Variaveis.tipoFilialPadrao.equals("A") ? null : Impressao.getDataImpressaoEtqTriagemInicial(stTemp, filial, codigoRequisicao);
                        Date dataImpressaoEtqTriagemFinal = !Variaveis.tipoFilialPadrao.equals("A") ? null : Impressao.getDataImpressaoEtqTriagemFinal(stTemp, filial, codigoRequisicao);
                        Date dataImpressaoEtqColetaInicial = !Variaveis.tipoFilialPadrao.equals("A") ? null : Impressao.getDataImpressaoEtqColetaInicial(stTemp, filial, codigoRequisicao);
                        Date dataImpressaoEtqColetaFinal = !Variaveis.tipoFilialPadrao.equals("A") ? null : Impressao.getDataImpressaoEtqColetaFinal(stTemp, filial, codigoRequisicao);
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            String campo = meta.getColumnName(i);
                            Object valor = res.getObject(campo);
                            if (campo.equalsIgnoreCase("dataUltimoExameDigitadoRequisicao")) {
                                tabela.put(campo, dataUltimaDigitacao);
                            } else if (campo.equalsIgnoreCase("resultadoRetificadoExame")) {
                                tabela.put(campo, mapPerformance.get("resultadoRetificadoExame"));
                            } else if (campo.equalsIgnoreCase("dataUltimoExameConferidoRequisicao")) {
                                tabela.put(campo, dataUltimaConferencia);
                            } else if (campo.equalsIgnoreCase("dataImpressaoEtqTriagemInicial")) {
                                tabela.put(campo, dataImpressaoEtqTriagemInicial);
                            } else if (campo.equalsIgnoreCase("dataImpressaoEtqTriagemFinal")) {
                                tabela.put(campo, dataImpressaoEtqTriagemFinal);
                            } else if (campo.equalsIgnoreCase("dataImpressaoEtqColetaInicial")) {
                                tabela.put(campo, dataImpressaoEtqColetaInicial);
                            } else if (campo.equalsIgnoreCase("dataImpressaoEtqColetaFinal")) {
                                tabela.put(campo, dataImpressaoEtqColetaFinal);
                            } else if (campo.equalsIgnoreCase("dataPrimeiraColetaRequisicao")) {
                                tabela.put(campo, dataPrimeiraColeta);
                            } else if (campo.equalsIgnoreCase("dataUltimaColetaRequisicao")) {
                                tabela.put(campo, dataUltimaColeta);
                            } else if (campo.equalsIgnoreCase("datasColetaRequisicao")) {
                                tabela.put(campo, datasColeta);
                            } else if (campo.equalsIgnoreCase("dataPrimeiraDigitacaoRequisicao")) {
                                tabela.put(campo, dataPrimeiraDigitacao);
                            } else if (campo.equalsIgnoreCase("dataPrimeiraConferenciaRequisicao")) {
                                tabela.put(campo, dataPrimeiraConferencia);
                            } else if (campo.equalsIgnoreCase("examesIncompletosRequisicao")) {
                                tabela.put(campo, temExamesIncompletos);
                            } else if (campo.equalsIgnoreCase("dataPrimeiraImpressaoRequisicao")) {
                                tabela.put(campo, dataPrimeiraImpressao);
                            } else if (campo.equalsIgnoreCase("dataHoraUltimaImpressaoExame")) {
                                HashMap<String, Registro> mapData = Impressao.pegaDataHistoricoSituacoes(stTemp, filial, codigoRequisicao, res.getString("codigoExame"), res.getString("codigoMaterial"), true, "I");
                                Date dataHoraUltimaImpressaoExame = mapData.get("I") == null ? null : mapData.get("I").getDate("datahoramax");
                                tabela.put(campo, dataHoraUltimaImpressaoExame == null ? "" : dataHoraUltimaImpressaoExame);
                            } else if (campo.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                                tabela.put(campo, temExamesCertificadosInmetro);
                            } else if (campo.equalsIgnoreCase("tempoDiureseExame")) {
                                tabela.put(campo, res.getString("tempoDiureseExame"));
                            } else if (campo.equalsIgnoreCase("maiorQuantidadeRetificacoesLaudo")) {
                                tabela.put(campo, maiorQuantidadeRetificacaoLaudo);
                            } else if (campo.equalsIgnoreCase("quantidadeAlteracoesRequisicao")) {
                                tabela.put(campo, quantidadeAlteracoesRequisicao);
                            } else if (campo.equalsIgnoreCase("quantidadeAlteracoesComConferenciaRequisicao")) {
                                tabela.put(campo, quantidadeAlteracoesComConferenciaRequisicao);
                            } else if (campo.equalsIgnoreCase("hashResultado")) {
                                String hashResultado = Impressao.pegaHashExameRequisicao(stTemp, filial, codigoRequisicao, res.getString("codigoExame"), res.getString("codigoMaterial"));
                                tabela.put(campo, hashResultado);
                            } else if (campo.equalsIgnoreCase("idadePaciente") && res.getDate("dataNascimentoPaciente") != null) {
                                tabela.put(campo, Funcoes.calculaIdade(Funcoes.formataData(res.getDate("dataNascimentoPaciente")), false));
                            } else if (campo.equalsIgnoreCase("anoMesPaciente") && res.getDate("dataNascimentoPaciente") != null) {
                                tabela.put(campo, Funcoes.calculaAnoMes(Funcoes.formataData(res.getDate("dataNascimentoPaciente"))));
                            } else if (campo.equalsIgnoreCase("fumantePaciente")) {
                                tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("fumantePaciente")));
                            } else if (campo.equalsIgnoreCase("codigoAMBExame")) {
                                String codigoConvenio = buscaCodigoConvenio(stTemp, codigoRequisicao, filial);
                                String codigoAMB = !Funcoes.textoVazio(codigoConvenio) ? Impressao.pegaAMB(stTemp, filial, res.getString("codigoExame"), res.getString("codigoMaterial"), codigoConvenio, res.getString("codigoMetodo"), pesquisarPrecoPorMetodologia) : "";
                                tabela.put(campo, codigoAMB);
                            } else if (campo.equalsIgnoreCase("codigoAMBExameLimpo")) {
                                String codigoConvenio = buscaCodigoConvenio(stTemp, codigoRequisicao, filial);
                                String codigoAMB = !Funcoes.textoVazio(codigoConvenio) ? Impressao.pegaAMB(stTemp, filial, res.getString("codigoExame"), res.getString("codigoMaterial"), codigoConvenio, res.getString("codigoMetodo"), pesquisarPrecoPorMetodologia) : "";
                                tabela.put(campo, codigoAMB.replace(".", "").replace("-", ""));
                            } else if (campo.equalsIgnoreCase("diabeticoPaciente")) {
                                tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("diabeticoPaciente")));
                            } else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracao")) {
                                tabela.put(campo, alteracoes != null ? alteracoes.getValor("mva_codigo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracao")) {
                                tabela.put(campo, alteracoes != null ? alteracoes.getValor("mva_descricao") : null);
                            } else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracao")) {
                                tabela.put(campo, alteracoes != null ? alteracoes.getValor("rlo_datahora") : null);
                            } else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracao")) {
                                tabela.put(campo, alteracoes != null ? alteracoes.getValor("rlo_descricaomotivo") : null);
                            } else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
                                tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_codigo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
                                tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_descricao") : null);
                            } else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoComConferenciaRequisicao")) {
                                tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_datahora") : null);
                            } else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
                                tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_descricaomotivo") : null);
                            } else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoOficial")) {
                                tabela.put(campo, alteracoesOficiais != null ? alteracoesOficiais.getValor("mva_codigo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoOficial")) {
                                tabela.put(campo, alteracoesOficiais != null ? alteracoesOficiais.getValor("mva_descricao") : null);
                            } else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoOficial")) {
                                tabela.put(campo, alteracoesOficiais != null ? alteracoesOficiais.getValor("rlo_datahora") : null);
                            } else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoOficial")) {
                                tabela.put(campo, alteracoesOficiais != null ? alteracoesOficiais.getValor("rlo_descricaomotivo") : null);
                            } else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial")) {
                                tabela.put(campo, alteracoesComConferenciaOficiais != null ? alteracoesComConferenciaOficiais.getValor("mva_codigo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial")) {
                                tabela.put(campo, alteracoesComConferenciaOficiais != null ? alteracoesComConferenciaOficiais.getValor("mva_descricao") : null);
                            } else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoComConferenciaRequisicaoOficial")) {
                                tabela.put(campo, alteracoesComConferenciaOficiais != null ? alteracoesComConferenciaOficiais.getValor("rlo_datahora") : null);
                            } else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial")) {
                                tabela.put(campo, alteracoesComConferenciaOficiais != null ? alteracoesComConferenciaOficiais.getValor("rlo_descricaomotivo") : null);
                            } else if (campo.equalsIgnoreCase("descricaoRecipientesColetaExame")) {
                                tabela.put(campo, recepienteVolumeColeta[0]);
                            } else if (campo.equalsIgnoreCase("descricaoRecipientesTriagemExame")) {
                                tabela.put(campo, recepienteVolumeTriagem[0]);
                            } else if (campo.equalsIgnoreCase("volumeRecipientesColetaExame")) {
                                tabela.put(campo, recepienteVolumeColeta[1]);
                            } else if (campo.equalsIgnoreCase("volumeRecipientesTriagemExame")) {
                                tabela.put(campo, recepienteVolumeTriagem[1]);
                            } else if (campo.equalsIgnoreCase("exa_salvaparcial")) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("codigoExame")) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("descricaoExame")) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("assinaturausuariodigitacao") && valor != null) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("assinaturausuarioconferencia") && valor != null) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("assinaturaUsuario") && valor != null) {
                                tabela.put(campo, valor);
                            } else if (campo.equalsIgnoreCase("razaoAssinatura") && impressao) {
                                tabela.put(campo, ImpressaoResultados.getRazaoAssinatura());
                            } else if (campo.equalsIgnoreCase("motivoUltimaRetificacao")) {
                                tabela.put(campo, mapPerformance.get("motivoUltimaRetificacao"));
                            } else if (campo.equalsIgnoreCase("usuarioUltimaRetificacao")) {
                                tabela.put(campo, mapPerformance.get("usuarioUltimaRetificacao"));
                            } else if (campo.equalsIgnoreCase("dataHoraUltimaRetificacao")) {
                                tabela.put(campo, mapPerformance.get("dataHoraUltimaRetificacao"));
                            } else if (campo.equalsIgnoreCase("descricaoLaboratorioExternoExame")) {
                                if (!Funcoes.textoVazio(codigoExame) && !Funcoes.textoVazio(codigoMaterial)) {
                                    tabela.put(campo, valor);
                                }
                            }else if (campo.equalsIgnoreCase("exr_cneslabexternoexecutante")) {
                                // The column holds XML with one "responsavelExecucao" entry per executing lab
                                if (valor != null && !Funcoes.textoVazio(valor.toString())) {
                                    String xml = valor.toString();
                                    List<String> listaCnesLabExternoExecutante = new ArrayList<>();
                                    List<String> listaNomeLabExternoExecutante = new ArrayList<>();
                                    List<String> listaCnesLabExternoExecutanteTerceirizado = new ArrayList<>();
                                    List<String> listaNomeLabExternoExecutanteTerceirizado = new ArrayList<>();
                                     String[] responsavelExecucao = StringUtil.getValores(xml,"responsavelExecucao");
                                        for (String resp : responsavelExecucao) {
                                        String exameDesm = "";
                                        if (responsavelExecucao.length > 1) {
                                            exameDesm = StringUtil.getValor(resp,"exame") + ": ";
                                        }
                                        
                                        String cnesLabExecutante = StringUtil.getValor(resp,"CNESLabExecutante");
                                        if(!Funcoes.textoVazio(cnesLabExecutante)){
                                            listaCnesLabExternoExecutante.add(exameDesm + cnesLabExecutante);
                                        }    
                                        String nomeLabExecutante = StringUtil.getValor(resp,"nomeLabExecutante");    
                                        if(!Funcoes.textoVazio(nomeLabExecutante)){
                                            listaNomeLabExternoExecutante.add(exameDesm + nomeLabExecutante);
                                        }    
                                        String cnesLabExecutanteTerceirizado = StringUtil.getValor(resp,"CNESLabExecutanteTerceirizado");

                                        if (!Funcoes.textoVazio(cnesLabExecutanteTerceirizado)) {
                                            listaCnesLabExternoExecutanteTerceirizado.add(exameDesm + cnesLabExecutanteTerceirizado);
                                        }
                                        String nomeLabExecutanteTerceirizado = StringUtil.getValor(resp,"nomeLabExecutanteTerceirizado");

                                        if (!Funcoes.textoVazio(nomeLabExecutanteTerceirizado)) {
                                            listaNomeLabExternoExecutanteTerceirizado.add(exameDesm + nomeLabExecutanteTerceirizado);
                                        }
                                    }
                                    tabela.put("nomeLabExternoExecutante", StringUtil.implode(listaNomeLabExternoExecutante, ", "));
                                    tabela.put("cnesLabExternoExecutante", StringUtil.implode(listaCnesLabExternoExecutante, ", "));
                                    tabela.put("cnesLabExternoExecutanteTerceirizado", StringUtil.implode(listaCnesLabExternoExecutanteTerceirizado, ", "));
                                    tabela.put("nomeLabExternoExecutanteTerceirizado", StringUtil.implode(listaNomeLabExternoExecutanteTerceirizado, ", "));
                                    
                                } 
                            } else {
                                tabela.put("nomeLabExternoExecutante", "");
                                tabela.put("cnesLabExternoExecutante", "");
                                tabela.put("cnesLabExternoExecutanteTerceirizado", "");
                                tabela.put("nomeLabExternoExecutanteTerceirizado", "");
                                tabela.put(campo, res.getObject(campo));
                            }
                        }
                    }
                } finally {
                    if (res != null) {
                        res.close();
                    }
                }
                try {
                    res = st.executeQuery(getSqlMedicamento(codigoRequisicao, filial));
                    int n = 1;
                    // At most ten medications, keyed with a two-digit suffix
                    while (res.next() && n <= 10) {
                        String codigo = Funcoes.formataDecimal("00", n++);
                        tabela.put("codigoMedicamento" + codigo, res.getObject("codigoMedicamento"));
                        tabela.put("descricaoMedicamento" + codigo, res.getObject("descricaoMedicamento"));
                        tabela.put("dosagemMedicamento" + codigo, res.getObject("dosagemMedicamento"));
                        tabela.put("horaDosagemMedicamento" + codigo, res.getObject("horaDosagemMedicamento"));
                        tabela.put("dataDosagemMedicamento" + codigo, res.getObject("dataDosagemMedicamento"));
                    }
                } finally {
                    if (res != null) {
                        res.close();
                    }
                }
                tabela.put("dataAtual", new Date());
            } catch (Exception e) {
                if (!enviarErrosConsole) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 1157");
                } else {
                    e.printStackTrace();
                }
            } finally {
                if (fecharStatement) {
                    Conexao.fecharStatement(st, stTemp);
                }
            }
        }
        return tabela;
    }

}
