package evtevex.laboratorio.interfaceamento.interfaces.quimisat;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class InterfaceListener extends InterfaceASTMListener {
    
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected boolean hostQuery = false;  
    
    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }      
    
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
                                                              String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade,
                                      fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, null);
    }
    
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo,
                                                              String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        try {
            if(this.tx_list == null) this.tx_list = new MemoryList<String>();
            if(rx_list == null) rx_list = new MemoryList<String>();
            tx_list.clear();
            rx_list.clear();
            
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            this.req_idade = pac_idade;
            this.req_data = data;
            this.req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;
            this.curva = false;
            this.rec_tuboPai = "";
            this.examesFilho = new LinkedList<String>();
            
            Statement st = Conexao.getStatement();
            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;
            String short_name = StringUtil.removerAcentos(pac_nome);
            String nome = null;
            String ultimoNome = short_name;
            if (short_name.indexOf(" ") > 0) {
                String names[] = short_name.split(" ");
                nome = names[0];
                if (nome.length() > 15) {
                    nome = nome.substring(0, 15);
                }
                if(names.length <= 2) {
                    ultimoNome = names[1];
                } else {
                    ultimoNome = names[names.length - 1];
                }
                if (ultimoNome.length() > 20) {
                    ultimoNome = ultimoNome.substring(0, 20);
                }
            } else if (ultimoNome.length() > 36) {
                nome = ultimoNome.substring(0 ,36);
                ultimoNome = "";
            }
            fil_codigo = Funcoes.preencheZero(fil_codigo, evtevex.comum.ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, evtevex.comum.ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, evtevex.comum.ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
            
            
            if (exa_lista != null) {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            } else {
                exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
                if(hostQuery) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
                }
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
            }
            
            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            alternativos = ExamesUtil.removeDuplicados(alternativos);
            if (!exa_listaCurva.isEmpty()) {
                if (alternativos != null && alternativos.length == 1) {
                    alternativos = null;
                }
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
            }
            Conexao.fecharStatement(st);
             

            if (acao.equals("A") && !hostQuery) {
                mudaSituacaoParaRepetindo();
                return "";
            }

            int seq = 0;

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            
            String patient_id = req_codigo;
            String laboratory_pid = null;
            String pac_datanasc;
            Date date = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            pac_datanasc = "";
            if (date != null) {
                pac_datanasc = Funcoes.formataData("yyyyMMdd", date);
            }        
            
            tx_list.add(getPatientRecord(1, codigo.toString(), laboratory_pid, nome, ultimoNome, pac_sexo, pac_datanasc));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }
            
            
            if (alternativos != null) {
                for (ExameMaterial exameMaterial : alternativos) {
                    if (alternativos != null && alternativos.length > 0) {
                        tx_list.add(getOrderRecord(++seq, codigo.toString(), exameMaterial.getNomeExame(), null, "R", null, tipo_amostra, "O"));
                    }
                }
            }

            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sample_id.toString();
                curva = true;
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key, evtevex.comum.ParametrosGerais.getDigitosTuboTubo());
                    tx_list.add(ASTMStandard.getDefaultOrderRecord(++seq, sample_id.append(tubo).toString(),alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]) , null, null, "R", null, tipo_amostra, "O"));
                }

            }
            
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }
              tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            this.setTX(TIME_TX);
            this.tx_counter = 0;  
            this.getPortaCOM().write(String.valueOf('\u0005'));
            hostQuery = false;
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            hostQuery = false;
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }
    
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            starting_range = starting_range.substring(1, starting_range.length() - 1);
            if (starting_range.length() != evtevex.comum.ParametrosGerais.getDigitosTuboFilial() + evtevex.comum.ParametrosGerais.getDigitosTuboRequisicao() + evtevex.comum.ParametrosGerais.getDigitosTuboTubo()) {
                return; //retorna só serve para uma request individual
            }
            host_fil_codigo = starting_range.substring(0, evtevex.comum.ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(evtevex.comum.ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = starting_range.substring(0, evtevex.comum.ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(evtevex.comum.ParametrosGerais.getDigitosTuboRequisicao());
            hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Quimisat: Host Query Response");
        }
    }
    
    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX(); 
        
        if(hostQuery) {
            responseHostQuery();
        }
    }
     
    public void responseHostQuery() {
        try {
            String fil_codigo = host_fil_codigo;
            String req_codigo = host_req_codigo;
            String rec_codigo = host_rec_codigo;
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null; 
            String rack = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";
               
           Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
           PanelAbaAbstrata aba = equipamento.getTab(0);
           if(req != null) {
              PanelAbaAbstrata abaExame = aba;
              pac_exames = (String)req[abaExame.getColIndice("Exame")]; 
           }
           if(req == null) {
               req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
               aba = equipamento.getTab(1);                 
               if(Funcoes.textoVazio(pac_exames) && req != null) {
                  PanelAbaAbstrata abaExame = aba;
                  pac_exames = (String)req[abaExame.getColIndice("Exame")]; 
               }
               if(req != null) {
                   pac_exames += " ";
                   List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                   for(Object[] r : reqs) {
                       PanelAbaAbstrata abaExame = aba;
                       pac_exames += (String)r[abaExame.getColIndice("Exame")] + " ";
                   } 
                   pac_exames = pac_exames.trim();
               }
            }   
           if(req == null) {
               req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
               if(req != null) {
                    aba = equipamento.getTab(2); 
                    if(Funcoes.textoVazio(pac_exames)) {
                       PanelAbaAbstrata abaExame = aba;
                       pac_exames = (String)req[abaExame.getColIndice("Exame")]; 
                    }
                    if(req != null) {
                        pac_exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for(Object[] r : reqs) {
                            PanelAbaAbstrata abaExame = aba;
                            if(Integer.parseInt((String)r[aba.getColIndice("Sit")]) > 2 &&
                                Integer.parseInt((String)r[aba.getColIndice("Sit")]) < 7) {
                                PanelAbaAbstrata abaExameSit = aba;
                                pac_exames += (String)r[abaExameSit.getColIndice("Exame")] + " ";
                            } 
                        }  
                        pac_exames = pac_exames.trim();
                    }
               }
            }
            
           if(req != null) {
               PanelAbaAbstrata abaPaciente = aba;
               pac_nome = abaPaciente.getColIndice("Paciente") >= 0 ? (String)req[abaPaciente.getColIndice("Paciente")] : null; 
               PanelAbaAbstrata abaSexo = aba;
               pac_sexo = abaSexo.getColIndice("S") >= 0 ? (String)req[abaSexo.getColIndice("S")] : null; 
               PanelAbaAbstrata abaData = aba;
               data = abaData.getColIndice("Data") >= 0 ? (String)req[abaData.getColIndice("Data")] : null; 
               PanelAbaAbstrata abaHora = aba;
               hora = abaHora.getColIndice("Hora") >= 0 ? (String)req[abaHora.getColIndice("Hora")] : null; 
               PanelAbaAbstrata abaRack = aba;
               rack = abaRack.getColIndice("Rack") >= 0 ? (String)req[abaRack.getColIndice("Rack")] : null; 
               PanelAbaAbstrata abaInterface = aba;
               int_codigo = abaInterface.getColIndice("Interface") >= 0 ? (String)req[abaInterface.getColIndice("Interface")] : null; 
               PanelAbaAbstrata abaMaterial = aba;
               mco_codigo = abaMaterial.getColIndice("Cód. Mat.") >= 0 ? (String)req[abaMaterial.getColIndice("Cód. Mat.")] : null; 
               
               enviarRequisicao(pac_nome, pac_sexo, 
                                       pac_idade, data, hora, rack, 
                                       prioridade, fil_codigo, int_codigo, req_codigo, 
                                       mco_codigo, rec_codigo, pac_exames, acao);
           } else {
                this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
                hostQuery = false;
                this.tx_list = makeFrames(tx_list);          
                this.tx_list.resetUltimoLido();
                this.setTX(TIME_TX);
                this.tx_counter = 0;  
                this.getPortaCOM().write(String.valueOf('\u0005'));
           }
           
           host_fil_codigo = null;
           host_req_codigo = null;
           host_rec_codigo = null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Quimisat 450: Host Query Response");
        }        
    } 
    
    private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String pac_nome, String pac_ultimonome, String pac_sexo, String pac_datanasc) {
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence).append("|");
        record.append(patient_id == null ? "" : patient_id).append("|");
        record.append(laboratory_pid == null ? "" : laboratory_pid).append("|");
        record.append("|");
        record.append(pac_ultimonome == null ? "" : pac_ultimonome).append(pac_nome == null ? "" : "^" + pac_nome).append("|");
        record.append("|");
        record.append(pac_datanasc).append("|");
        record.append(pac_sexo).append("|");
        record.append("|");
        record.append("|");
        for(int i = 0; i < 7; i++) record.append("|");
        record.append("|");
        for(int i = 0; i < 4; i++) record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        for(int i = 0; i < 8; i++) record.append("|");
        record.append('\r');
        return record.toString();
    }
    
    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }
    
    private String getOrderRecord(int order_sequence, String sample_id, String test_item_number, String dilution, String priority, String action_code, String sample_type, String report_type) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence).append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("||");
        if(test_item_number != null) record.append("^^^").append(test_item_number).append(dilution == null ? "" : "^" + dilution);
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("||||||");
        record.append(action_code == null ? "" : action_code);
        record.append("||||");
        record.append(sample_type == null ? "" : sample_type);
        record.append("||||||||||");
        record.append(report_type == null ? "" : report_type);        
        record.append("|");
        record.append('\r'); 
        return record.toString();
    }
    
    private void mudaSituacaoParaRepetindo() throws Exception {
        Statement st = Conexao.getStatement();
                
          if(exames != null) {
             for(int i=0; i< exames.length; i++) {
                 if(!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                     for(String exame : examesFilho) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3); 
                     }
                     int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                     if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                     }
                 } else if(!examesFilho.isEmpty()) {
                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                 } else {
                     int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                     atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                 }
             }  
             
            Conexao.arquivaSQL();    
            String acao = ultima_acao.equals("C") ? "excluido(s)" :"enviado(s)";
            fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
          } else {
            fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);  
          }
          Conexao.fecharStatement(st);
     }
}
