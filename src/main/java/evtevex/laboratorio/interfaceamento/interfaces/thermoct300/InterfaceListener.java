package evtevex.laboratorio.interfaceamento.interfaces.thermoct300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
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

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {
    private ThreadRecebimento threadRecebimento;

    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected boolean hostQuery = false;
    private boolean semExames= false;
    
    public InterfaceListener() {
        //é preciso especificar qual é o parser
        RecordParser record = new RecordParser(); 
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        
        this.MAX_PATIENT_NAME_CHARS = 36;
        this.HOST_NAME = "60^HOST";
        this.INSTRUMENT_NAME = "";
        this.HOST_SYSTEM_VERSION = "5.0";
        threadRecebimento = new ThreadRecebimento(this);
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
    	if (portaCOM instanceof PortaSocketServer){
    		((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
    	}
        super.setPortaCOM(portaCOM);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, 
            String req_codigo, String mco_codigo, String rec_codigo, String pac_exames,
            String acao, HashMap<String, String> mapaParametros) {
        return this.enviarRequisicao(pac_nome,  pac_sexo,  pac_idade,  data,  hora,  rackposition, prioridade,  fil_codigo,  int_codigo, 
        		 req_codigo,  mco_codigo,  rec_codigo,  pac_exames,  acao);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, 
            String req_codigo, String mco_codigo, String rec_codigo, String pac_exames,
            String acao) {
          try {
            this.tx_list.clear();
            this.rx_list.clear();
            this.req_codigo       = req_codigo;
            this.fil_codigo       = fil_codigo;
            this.int_codigo       = int_codigo;
            this.pac_nome         = pac_nome;
            this.pac_sexo         = pac_sexo;
            this.req_idade        = pac_idade;
            this.req_data         = data;
            this.req_hora         = hora;
            this.mco_codigo       = mco_codigo;
            this.rec_codigo       = rec_codigo;
            this.pac_exames       = pac_exames;
            this.exames           = pac_exames.split(" ",0);
            this.ultima_acao      = acao;
            this.curva            = false;
            this.rec_tuboPai 	  = "";
            this.examesFilho 	  = new LinkedList<String>();
          	if (hostQuery==false){
          		encerrarTransmissao();
          		return "";
          	}
            ExameMaterial[] alternativos=null;
            ExameMaterial[] listaCurva=null;
            Map<String, List<ExameMaterial>> alternativosCurva=null;
    		
            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS)
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            
           	codigo.append(rec_codigo);
         

            //*******************************************
            Statement st = Conexao.getStatement();
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            
            String exame = exa_lista[0].toString();
           	List<ExameMaterial> exa_listaCurva =new ArrayList<ExameMaterial>();
       		
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
            String tipo_amostra="";

            if (exa_lista!=null){
            	exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            	
            	tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
    			if(Funcoes.textoVazio(tipo_amostra)) {
    				tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
    			}
    			
            	
            	alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
        		alternativos = ExamesUtil.removeDuplicados(alternativos);
            }
      
            if (!exa_listaCurva.isEmpty()){
            	List<String> exameCurva = new ArrayList<String>();
            	for (ExameMaterial exameMaterial : exa_listaCurva) {
            		exameCurva.add(exameMaterial.getNomeExame());
				}
            	if (Funcoes.textoVazio(rec_tuboPai))
            		rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
            	if (Funcoes.textoVazio(tipo_amostra))
            		tipo_amostra=BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
       			listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
        		listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
            	alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true, examesFilho);
            }
            Conexao.fecharStatement(st);
            if (Funcoes.textoVazio(tipo_amostra)){
            	if (exa_lista!=null)
	            	for (ExameMaterial ex : exa_lista) {
	            		tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
						if(!Funcoes.textoVazio(tipo_amostra)) break;
					}
            	if (Funcoes.textoVazio(tipo_amostra)){
            		for (String exFilho : examesFilho) {
            			tipo_amostra=BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
            			if(!Funcoes.textoVazio(tipo_amostra)) break;
            		}
            	}
            }
            
            String t = this.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, this.HOST_SYSTEM_VERSION, null, this.INSTRUMENT_NAME, this.INSTRUMENT_SYSTEM_VERSION, null);
            this.tx_list.add(t);
            StringBuilder patient_id = new StringBuilder();
            patient_id.append(fil_codigo).append(req_codigo);
            Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String sex = "U";
            if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("M"))
            	sex = "M";
            else if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("F"))
            	sex = "F";
            	
            t = this.getPatientRecord(1, patient_id.toString(), short_name, sex, dataNasc);
            this.tx_list.add(t);
            int seq = 0;
            if (alternativos != null && alternativos.length > 0) {
            	seq++;
                t = this.getOrderRecord(seq, codigo.toString(), alternativos, acao,tipo_amostra);
                this.tx_list.add(t);           
            }
            if (alternativosCurva != null && alternativosCurva.size()>0){
                String cod = sample_id.toString();
                this.curva = true;
                for (String key : alternativosCurva.keySet()) {
                	sample_id.setLength(0);//apaga o conteudo
                	sample_id.append(cod);
                	String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                	seq++;
                    t = this.getOrderRecord(seq, sample_id.append(tubo).toString(), alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), acao,tipo_amostra);
                    this.tx_list.add(t);           
				}
            }            
            t = this.getTerminationRecord();
            this.tx_list.add(t);

            this.tx_list = makeFrames(this.tx_list);//divide em frames
            this.tx_list.resetUltimoLido();//o próximo a enviar é o primeiro
            this.setTX(TIME_TX);
            this.tx_counter = 0;
            this.getPortaCOM().write(String.valueOf((char) 0x05));//envia ENQ
      
            return "Enviando requisição de " + pac_nome; //$NON-NLS-1$
        } catch (Exception e) {
        	ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        	try {
        		Conexao.anulaSQL();
            } catch (SQLException ex) {
            	ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString(); //$NON-NLS-1$
        } 
    }

    public String getDefaultHeaderRecord(String delimiters, String password,
    		String sender_id_name, String sender_id_system, String control, String receiver_id_name,
    		String receiver_id_system, String version_number) {
    	StringBuilder record = new StringBuilder("H|"); //0 - Record Type
    	record.append(delimiters == null ? "" : delimiters); //1 - Delimiter Definition
    	record.append("||"); //2 - Message Control ID
    	record.append(password == null ? "" : password).append("|"); //3 - Access Password
    	record.append(sender_id_name == null ? "" : sender_id_name); //4 - Sender Name or ID
    	record.append(sender_id_system == null ? "" : "^" + sender_id_system); //4 - Sender system version
        //Header Information (continued)
        record.append("||||");
        record.append(control == null ? "" : control).append("|");
        record.append(receiver_id_name == null ? "" : receiver_id_name);
        record.append(receiver_id_system == null ? "" : "^" + receiver_id_system);
        // Processing ID, no caso é P (production) e não D ou Q
        record.append("||P|");
        record.append(version_number == null ? "" : version_number).append("|"); //Version Number
        record.append(ASTMStandard.getCurrentMoment()); //Date and time of message
        record.append('\r');
        return record.toString();
    }
    
    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo, String rec_codigo) {
        try {
        	semExames = true;
            if(this.tx_list == null) {
                this.tx_list = new MemoryList<String>();
            }
            if(this.rx_list == null) {
                this.rx_list = new MemoryList<String>();
            }

            String t = ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, this.HOST_SYSTEM_VERSION, null, this.INSTRUMENT_NAME, this.INSTRUMENT_SYSTEM_VERSION);
            this.tx_list.add(t);
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");//$NON-NLS-1$
            }
            
            t = getPatientRecord(1, fil_codigo + req_codigo, "", "", null);
            this.tx_list.add(t);
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");//$NON-NLS-1$
            }
            
            t = this.getOrderRecord(1, fil_codigo+req_codigo+rec_codigo, null, "A","");
            this.tx_list.add(t);
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o paciente de envio");//$NON-NLS-1$
            }


            t = this.getTerminationRecord();
            this.tx_list.add(t);
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");//$NON-NLS-1$
            }

            this.tx_list = makeFrames(this.tx_list);//divide em frames
            this.tx_list.resetUltimoLido();//o próximo a enviar é o primeiro
            this.setTX(TIME_TX);
            this.tx_counter = 0;
            this.getPortaCOM().write(String.valueOf((char) 0x05));//envia ENQ
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição"); //$NON-NLS-1$
            try {
            	Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");//$NON-NLS-1$
            }
        }
    }
    
    private String getOrderRecord(int order_sequence, String sample_id, ExameMaterial[] alternativos, String acao, String tipo_amostra) {
    	StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence).append("|");
		record.append(sample_id == null ? "" : sample_id).append("|");
		record.append("|");
		
        if (alternativos != null && alternativos[0]!=null) {
	    	record.append("^^^"); //3 - Universal Test ID
	    	record.append(alternativos[0].getNomeExame());
        	for (int i = 1; i < alternativos.length; i++) {
        		if(alternativos[i] !=null){
		        	record.append("\\^^^");
		        	record.append(alternativos[i].getNomeExame());
        		}
	        }
        }
		record.append("|R|");
		record.append(StringUtil.repeteCaractere('|', 5));
		record.append(acao  == null ? "" : acao);
		record.append(StringUtil.repeteCaractere('|', 4));
		record.append("|").append(tipo_amostra == null ? "" : tipo_amostra).append(StringUtil.repeteCaractere('|', 9)).append("Q\\O");
		record.append(StringUtil.repeteCaractere('|', 5));
		record.append('\r');
    	return record.toString();
    }
    
	private String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_sexo, Date dataNasc) {
    	StringBuilder record = new StringBuilder("P|");
    	record.append(patient_sequence).append("|");
    	record.append(patient_id == null ? "" : patient_id).append("|||");
    	record.append(pac_nome).append("||");
    	record.append(dataNasc == null ? "" : Funcoes.formataData("yyyyMMdd", dataNasc)).append("|");
    	record.append(pac_sexo == null ? "" : pac_sexo).append(StringUtil.repeteCaractere('|', 25));
    	record.append('\r');
    	return record.toString();
    }

	private String getTerminationRecord() {
    	StringBuilder record = new StringBuilder("L|1|F");
    	record.append('\r');
    	return record.toString();
    }

	@Override
    public String getErroTraduzido(String erro) {
        return null;
    }

	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			String sampleId = StringUtil.limpaString(starting_range, new String[] {"^"});
			hostQuery = true;
			if (Funcoes.textoVazio(sampleId)) {
				fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
				return;
			}
			
            if (sampleId.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
               	fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }
            
            host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
            hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 560: Host Query Response"); //$NON-NLS-1$
        }
		
	}
	
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (hostQuery){//se for uma resposta host query
			responseHostQuery();
		}
	}
	public void responseHostQuery(){
		try {
			String fil_codigo = this.host_fil_codigo;
			String req_codigo = this.host_req_codigo;
			String rec_codigo = this.host_rec_codigo;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
            String rackposition = "";
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";
            
            if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo))
            	return;
            
            Object reqs[] = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);//nao atendido 
            PanelAbaAbstrata aba = equipamento.getTab(0);
            
            if (reqs != null)
            	pac_exames = (String) reqs[aba.getColIndice("Exame")];

            if (reqs == null){
            	reqs = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);//em andamento 
            	aba = equipamento.getTab(1);
            	if (Funcoes.textoVazio(pac_exames) && reqs!=null && aba != null)
            		pac_exames = (String) reqs[aba.getColIndice("Exame")];
            	if (reqs!=null){
            		pac_exames = pac_exames+" ";
            		List<Object[]> reqss = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
            		for (Object[] r : reqss) 
            			pac_exames = pac_exames+(String) r[aba.getColIndice("Exame")]+" ";
            		pac_exames=pac_exames.trim();
            	}
            }
            if (reqs == null){
            	reqs = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);//material coletado
            	if (reqs!=null){
            		aba = equipamento.getTab(2);
            		pac_exames = "";
            		if (reqs!=null){
            			List<Object[]> reqss = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
            			for (Object[] r : reqss)
            				if (Integer.parseInt((String) r[aba.getColIndice("Sit")])>2 && Integer.parseInt((String) r[aba.getColIndice("Sit")])<7)
            					pac_exames = pac_exames+(String) r[aba.getColIndice("Exame")]+" ";
            			pac_exames=pac_exames.trim();
            		}
            		if (Funcoes.textoVazio(pac_exames)) reqs = null;//verifica se existem exames pendente. Para nao enviar solicitacao de exame vazia
            	}
            }
            
            this.host_fil_codigo = null;
            this.host_req_codigo = null;
            this.host_rec_codigo = null;
            if (reqs != null) {
            	String valorNome = aba.getColIndice("Paciente") >=0 ? (String) reqs[aba.getColIndice("Paciente")] : null;
            	pac_nome = valorNome;
            	
            	String valorSexo = aba.getColIndice("S") >=0 ? (String) reqs[aba.getColIndice("S")] : null;
            	pac_sexo = valorSexo;
            	
            	String valorData = aba.getColIndice("Data") >=0 ? (String) reqs[aba.getColIndice("Data")] : null;
            	data = valorData;
            	
            	String valorHora = aba.getColIndice("Hora") >=0 ? (String) reqs[aba.getColIndice("Hora")] : null;
            	hora = valorHora;
            	
            	String valorInterface = aba.getColIndice("Interface") >=0 ? (String) reqs[aba.getColIndice("Interface")] : null;
            	int_codigo = valorInterface;

            	String valorMaterial = aba.getColIndice("Cód. Mat.") >=0 ? (String) reqs[aba.getColIndice("Cód. Mat.")] : null;
            	mco_codigo = valorMaterial;
            	
                enviarRequisicao(pac_nome, pac_sexo,
                        pac_idade, data, hora, rackposition, prioridade
                        , fil_codigo, int_codigo, req_codigo, mco_codigo
                        , rec_codigo, pac_exames, acao); //envia a resposta da requisição
            } else {
            	enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);//nao foi encontrado exames para a amostra. apenas libera o equipamento
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 560: Host Query Response"); //$NON-NLS-1$
            hostQuery = false;
        }
	}
	
    @Override
    protected void encerrarTransmissao() throws Exception {
    	if (!semExames && !Funcoes.textoVazio(this.req_codigo) && !Funcoes.textoVazio(this.pac_exames)
                && !Funcoes.textoVazio(this.rec_codigo) && !Funcoes.textoVazio(this.fil_codigo) 
                && !Funcoes.textoVazio(this.mco_codigo)) {
            //confere os lidos e os não lidos
            if (tx_list.getUltimoLido() == tx_list.size() - 1) {
            	Statement st = Conexao.getStatement();
                
                if (exames != null) {
                    for (int i = 0; i < exames.length; i++) {
                    	if(!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()){
                    		for(String exame : examesFilho){
                    			int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                    			BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                    		}
                    		int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                    		if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai))
                    			atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    	
                    	}else if (!examesFilho.isEmpty()){
                    		int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                    		atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    		BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                    	} else {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    	}
                    }
                    Conexao.arquivaSQL();
                    String acao = this.ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                    fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                } else {
                    fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000); //$NON-NLS-1$ //$NON-NLS-2$
                }
                Conexao.fecharStatement(st);
            }
            interromperTimer();
            if (hostQuery){//verifica se foi host query
            	this.getPortaCOM().write(String.valueOf((char) 0x04));//envia EOT
                this.getPortaCOM().clearInputString();
            }
            if (this.ultima_acao.equals("N"))
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();  
        } else {
        	interromperTimer();
            this.getPortaCOM().write(String.valueOf((char) 0x04));//envia EOT
            this.getPortaCOM().clearInputString();
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
            semExames = false;
        }
        hostQuery = false;
    }

    @Override
    public String getMsgEnd() {
        return LINE;
    }

	@Override
	public void teste() {
		String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010006390604");

		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] { "Query", "Resultado"}, null);
		
		if (op == 0) {
			query(idAmostra);
    	} else if (op == 1) {
    		resultado(idAmostra);
    	}
		
	}
	
	private void resultado(String reqs1) {
		handShakeCharReceived('\u0005');

		HashMap<String, String> alternativos = new HashMap<String, String>();
		alternativos.put("30", "2.1");
		alternativos.put("22", "2.2");
		alternativos.put("15", "2.3");
		alternativos.put("13", "2.4");
		alternativos.put("23", "2.5");
		alternativos.put("32", "2.6");
		
		parse(equipamento.arruma("[STX]1H|\\^&|||30^1^7.2.1|||||||P[CR][ETX]53[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]2P|1|||||||Masculino|||||||||||||||||||||||||[CR][ETX]6A[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]3O|1|"+reqs1+"^0.0^1^1||^^^ALL^|R||||||X||||1|||||||||1|F[CR][ETX]DA[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]4R|1|^^^CRE^0.0|3.98|mg/dL|0.72^1.16^Masculino|HH||F||||20171027114025|1[CR][ETX]34[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]5R|2|^^^URE^0.0|45|mg/dL|[SP]10^[SP]50^Masculino|HH||F||||20171027113922|1[CR][ETX]8D[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]5R|3|^^^CAL^0.0|35|mg/dL|[SP]10^[SP]50^Masculino|HH||F||||20171027113922|1[CR][ETX]8D[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]6L|1|N[CR][ETX]09[LINE][EOT]")); //$NON-NLS-1$ //$NON-NLS-2$
		handShakeCharReceived('\u0004');
		
	}
	
	private void query(String reqs1) {
		parse(equipamento.arruma("[STX]1H|\\^&|||30^1^7.2.1|||||||P[CR][ETX]53[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]2Q|1|^"+reqs1+"^^||^^^CRE^||||||||O[CR][ETX]A4[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]2Q|1|^"+reqs1+"^^||^^^URE^||||||||O[CR][ETX]A4[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[LINE]")); //$NON-NLS-1$ //$NON-NLS-2$
		handShakeCharReceived('\u0004');
		for (int i = 0; i < 10; i++) {
			handShakeCharReceived('\u0006');
		}
		handShakeCharReceived('\u0006');
		for (int i = 0; i < 10; i++) {
			handShakeCharReceived('\u0006');
		}
	}
}
