package evtevex.laboratorio.interfaceamento.interfaces.erbaxl200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.Timer;


public class InterfaceListener extends InterfaceASTMListener
{	
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	
	
	private Timer porta = null;
	
	
	private boolean heartbit = false;
	
	protected String host_fil_codigo = null;
	
	protected String host_req_codigo = null;
	
	protected String host_rec_codigo = null;
	
	protected boolean hostQuery = false;

	protected boolean hostQueryVazio = false;
	
	private List<String> tubos = new ArrayList<String>();
	
	private static final String MASK_DATA = "yyyyMMddHHmmss";
	
	public InterfaceListener()
	{
		super();
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
		MAX_PATIENT_NAME_CHARS = 36;
		HOST_NAME = "HOST";
		INSTRUMENT_NAME = "Analyzer";
		
        // Heartbeat: envia ENQ periodicamente para manter a comunicação com o equipamento
        porta = new Timer(100000, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
			{
				if (  ( (getPortaCOM() != null) && (!isTX() && !isRX()) ) ||
				        ( (getPortaCOM() != null) && (isRX()) )) 
				{
	                try
					{
	                    if (!heartbit) {
	                        setTX(TIME_TX);
	                        getPortaCOM().write(String.valueOf('\u0005'));
	                        heartbit = true;
	                    }
					}
					catch (Exception ignored)
					{
					}
				}
            }
        });
        porta.start();
	}
	
	
	@Override
	public void fcTimedOut(EventObject evt)
	{
		super.fcTimedOut(evt);
		if (heartbit)
            heartbit = false;
	}
	
	
	@Override
	public void handShakeCharReceived(char trn)
	{
		try
		{
			switch (trn)
			{
				case '\u0004':
					if (heartbit) heartbit = false;
					tratarEndOfTX();
					break;
					
				case '\u0005':
					if ((isTX()) || (tx_list.size() > 0 && rx_counter < MAX_TENTATIVAS_RX)) {
						getPortaCOM().write(String.valueOf('\u0015'));
						rx_counter++;
						break;
					}
					rx_counter = 0;
					tratarEnquiry();
					break;
					
				case '\u0006':
					if (heartbit) {
						getPortaCOM().write(String.valueOf('\u0004'));
						setIdle();
						heartbit = false;
						porta.stop();
						porta.setDelay(60000 * 9);
						porta.start();
					}
					tratarAcknowledge();
					break;
					
				case '\u0015':
					tratarNegativeAck();
					break;
				
				default:
					caracterNaoEsperado();
					break;
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
					"AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
			fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: "+ex.getMessage(), 1, 5000);
			if (tx_list.size() > 0) limpaDadosRequisicao();
			setIdle();
		}
	}
	
	
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, 
			String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, 
			String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
	{
	    return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, null);
	}
	

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, 
			String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, 
			String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, 
			HashMap<String, String> mapaParametros)
	{
		try
		{
			if (tx_list == null) tx_list = new MemoryList<String>();
			if (rx_list == null) rx_list = new MemoryList<String>();
			tx_list.clear();
			rx_list.clear();
			
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome   = pac_nome;
			this.pac_sexo   = pac_sexo;
			req_idade       = pac_idade;
			req_data        = data;
			req_hora        = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			exames = pac_exames.split(" ", 0);
			ultima_acao = acao;
			
			Statement st = Conexao.getStatement();

			ExameMaterial[] exa_lista = null;
			ExameMaterial[] alternativos = null;
			String short_name = StringUtil.removerAcentos(pac_nome);
			String nome = null;
			String nomeDoMeio = "";
			short_name = removeEspacoDuplo(short_name.trim());
			String ultimoNome = short_name;
			if (short_name.indexOf(" ") > 0)
			{
				String[] names = short_name.split(" ");
				nome = names[0];
				if (names.length <= 2)
				{
					ultimoNome = names[1];
				}
				else
				{
					ultimoNome = names[names.length - 1];
					if (names.length > 3) nomeDoMeio = String.format("%s%s", names[1].substring(0, 1), names[2].substring(0, 1));
					else
					{
						try
						{
							nomeDoMeio = names[1].substring(0, 2);
						}
						catch (Exception e)
						{
							nomeDoMeio = "";
						}
					}
				}
			}
			
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			
			if (mapaParametros != null && mapaParametros.containsKey("codigoApoiado") && !mapaParametros.get("codigoApoiado").equals(codigo.toString()))
			{
				codigo.setLength(0);
				codigo.append(mapaParametros.get("codigoApoiado"));
			}
			
			exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), 
					exa_lista[0].getCodigo().toString(), 
					int_codigo); 
			
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			if (exa_lista != null) alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);
			
			if ((exa_lista == null) || (alternativos == null) || (exa_lista.length != alternativos.length))
			{
				String erro = "Erro ao obter alternativos para enviar ao equipamento";
				fireExcecaoEncontrada(erro);
				return erro;				
			}
			
			StringBuilder frame = new StringBuilder();
			frame.append(getHeaderRecord(DELIMITERS, 
					PASSWORD, 
					HOST_NAME, 
					HOST_SYSTEM_VERSION,
					null,
					INSTRUMENT_NAME, 
					INSTRUMENT_SYSTEM_VERSION, 
					"E 1394-97"));
			
			String patient_id = req_codigo;
			String laboratory_pid = null;
			Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			frame.append(getPatientRecord(1, patient_id.toString(), short_name, pac_sexo, dataNasc));

			frame.append(getOrderRecord(1, codigo.toString(), alternativos, acao, tipo_amostra));
			
			frame.append(ASTMStandard.getDefaultTerminationRecord("N"));
			
			tx_list.add(frame.toString());
			tx_list = this.makeFrames(tx_list);
			tx_list.resetUltimoLido();

			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write(String.valueOf('\u0005'));

			return "Enviando requisição de "+pac_nome;
		}
		catch (Exception e)
		{
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
            						   "Response 920: envio de requisição");        
            try
            {
                Conexao.anulaSQL();
            }
            catch (SQLException ex)
			{
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
                						   "Response 920: exceção em envio de requisição");
			}
            return "Erro ao enviar exames: " + e.toString();
		}		
	}
	
	private String removeEspacoDuplo(String short_name)
	{
		StringBuilder newNome = new StringBuilder();
		for(int i = 0; i < short_name.length(); i++)
		{
			if(!(short_name.charAt(i) == ' ' && (i < short_name.length() && short_name.charAt(i + 1) == ' ')))
			{
				newNome.append(short_name.charAt(i));
			}
		}
		
		return newNome.toString();
	}
	
	
	private String getHeaderRecord(String delimiters, String password,
			String sender_id_name, String sender_id_system, 
			String control,	String receiver_id_name, 
			String receiver_id_system, String version_number)
	{		
		StringBuilder record = new StringBuilder("H|");
		
		record.append("`^&");
		
		record.append("||");
		
		record.append(password == null ? "" : password);
		record.append("|");
		
		record.append(sender_id_name == null ? "" : sender_id_name);
		record.append(sender_id_system == null ? "" : "^" + sender_id_system);
		
		record.append("||||");
		
		record.append(control == null ? "" : control);
		record.append("|");
		
		record.append(receiver_id_name == null ? "" : receiver_id_name);
		record.append(receiver_id_system == null ? "" : "^" + receiver_id_system);
		
		record.append("||");
		
		record.append("P|");

		record.append(version_number);
		record.append("|");
		
		record.append(getCurrentMoment());
		record.append("|");

		record.append('\r');
		
		return record.toString();
		
	}
	
	public static String getCurrentMoment(){
		SimpleDateFormat f = new SimpleDateFormat(MASK_DATA);
		Date d = new Date(System.currentTimeMillis());
		return f.format(d);
	}
	
	
	private String getOrderRecord(int order_sequence, String sample_id,
			ExameMaterial[] alternativos, String acao, String tipo_amostra)

	{
		StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence).append("|");
		
		record.append(sample_id == null ? "" : sample_id).append("|");
		
		record.append("|");
		
		if (alternativos != null && alternativos[0] != null)
		{
			record.append("^^^");
			record.append(alternativos[0].getNomeExame());
			for (int i = 1; i < alternativos.length; i++)
				if (alternativos[i] != null)
					record.append("`^^^").append(alternativos[i].getNomeExame());
		}
		record.append("|");
		
		record.append("R|");
		
		record.append(StringUtil.repeteCaractere('|', 5));
		
		record.append(acao == null ? "" : acao);
		
		record.append(StringUtil.repeteCaractere('|', 4));
		
		record.append("|").append(tipo_amostra == null ? "" : tipo_amostra);
		
		record.append(StringUtil.repeteCaractere('|', 15));
		
		record.append('\r');
		
		return record.toString();
	}
	
	
	private String getPatientRecord(int patient_sequence, String patient_id,
			String pac_nome, String pac_sexo, Date dataNasc)
	{
		StringBuilder record = new StringBuilder("P|");
		record.append(patient_sequence);
		record.append("|");
		
		record.append(patient_id == null ? "" : patient_id);
		
		record.append("|||");
		
		
		record.append(pac_nome.replaceAll(" ", "^"));
		
		record.append("||");
		
		record.append(dataNasc == null ? "" : Funcoes.formataData("yyyyMMdd", dataNasc));
		
		record.append("||");
		
		record.append(pac_sexo == null ? "" : pac_sexo);
		
		record.append("||||||||||");
		
		record.append('\r');
		
		return record.toString();
	}
	
	
	
	private String getTerminationRecord()
	{
		StringBuilder record = new StringBuilder("L|1|N");
		
		record.append('\r');
		
		return record.toString();
		
	}
	
	
	@Override
	protected void encerrarTransmissao() throws Exception
	{	
	    if (tx_list.getUltimoLido() == tx_list.size() - 1) {
	        atualizaSituacaoExames();
	    }
	    
	    interromperTimer();
	    getPortaCOM().write(String.valueOf('\u0004'));
	    getPortaCOM().clearInputString();

	    if (ultima_acao.equals("N")) firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);

	    limpaDadosRequisicao();
	    
	    if (tubos.size() == 0) {
	        fireAtualizarTabela();
	    }
	    setIdle();
	}
	
	private void atualizaSituacaoExames() throws SQLException {
	    String acao;
	    Statement st = Conexao.getStatement();
	    
	    if (exames != null) {

	        for (int i = 0; i < exames.length; i++) {
	            if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
	                for (String exame : examesFilho) {
	                    int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
	                    BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
	                }
	                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
	                if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
	                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
	                }

	            } else if (!examesFilho.isEmpty()) {
	                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
	                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
	                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
	            }
	            else {
	                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
	                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
	            }
	            
	        }


	        Conexao.arquivaSQL();
	        acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
            fireMensagemEnviada("Exame(s) "+acao+" com sucesso para " + pac_nome, 0, 10000);
	    }
	    else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para "+pac_nome, 0, 10000);
	    }
	    Conexao.fecharStatement(st);
	}

	
	@Override
	public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception
	{
		try
		{
			MemoryList<String> new_list = new MemoryList<String>();

			StringBuilder temp;
			int j = 0;
			String[] slices;
			frame_num = 0;

			if (raw_list == null) return null;

			while (raw_list.isEmpty() == false)
			{
				if (raw_list.size() <= 0) break;

 
				String registro = raw_list.remove(0);
				
				slices = StringUtil.dividir(registro, 1024);

				for (j = 0; j < slices.length; j++) {
				    temp = new StringBuilder(String.valueOf(nextFrameNum()));
									      
				    temp.append(slices[j]);
				    temp.append(j < slices.length - 1 ? String.valueOf('\u0017') : String.valueOf('\u0003') );
				    temp.append(Checksum.getChecksumMod256(temp.toString()));
				    temp = new StringBuilder(getMsgStart()).append(temp);
				    temp.append(getMsgEnd());

				    new_list.add(temp.toString());
				}
			}

			return new_list;
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
									   "Erro ao recuperar lista de frames (size:"+raw_list.size()+")");
			return null;
		}
	}
		
	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
	    try
	    {
	        starting_range = starting_range.substring(1);
	        starting_range = starting_range.replace("\\", "|");
	        String[] tubos = starting_range.split("[|]");
	        if (tubos != null && tubos.length > 0) {
	            for (String tubo : tubos) {
    	            if (tubo.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
    	                this.tubos.add(tubo);
    	            }
    	            else {
                        fireExcecaoEncontrada(String.format("Código da amostra solicitada fora do padrão: %s", tubo));
    	            }
	            }
	            hostQuery = true;
                hostQueryVazio = false;
	        }
	        else {
                fireExcecaoEncontrada(String.format("Nenhuma amostra solicitada pelo equipamento: %s", starting_range));
	        }
	        
	    }
        catch (Exception e)
	    {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
                                       "Response 920: Host Query Response");
	    }
	}
	
	
	@Override
	protected void tratarAcknowledge() throws Exception
	{
		if (isTX())
		{

			if (!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size() - 1)
			{
				encerrarTransmissao();
				if (tubos.size() > 0) {
				    enviaProximaAmostra();
				    responseHostQuery();
				}
			}
			else enviarProximoFrame();
		}
		else
			if (isRX())
				caracterNaoEsperado();
			else
				caracterNaoEsperado();		
	} 
	
	
	@Override
	protected void tratarEndOfTX() throws Exception
	{
		super.tratarEndOfTX();
		if (hostQuery && tubos.size() > 0) {
		    enviaProximaAmostra();
		    responseHostQuery();
		}
	}
	
	private void enviaProximaAmostra() {
	    String amostra = tubos.remove(0);
	    host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
	    amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
	    host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
	    host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());
	    hostQuery = true;
	    hostQueryVazio = false;
	}
		
	
	@Override
	public String parse(String message)
	{
		try
		{
			String checksum = null;
			String termination = null;

			int stx_index = message.indexOf(getMsgStart());
			if (stx_index >= 0 && message.length() > 5)
			{
				if (stx_index > 0) message = message.substring(stx_index);
				else if (stx_index < 0)
					return "Erro no bloco enviado pelo equipamento";
			}
			else
				return "Erro no bloco enviado pelo equipamento";

			message = message.substring(1, message.length() - 2);

			checksum = message.substring(message.length() - 2);

			termination = message.substring(message.length() - 3, 
											message.length() - 2);

			message = message.substring(0, message.length() - 2);

			if (checkCRC(message, checksum))
			{
				
				
				if ((middleFrame) && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size())
				{
					String anterior = rx_list.get(rx_list.getUltimoInserido());
					message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
					rx_list.remove(rx_list.getUltimoInserido());
				}
				middleFrame = false;
				
				String[] msg = message.split(String.valueOf('\r'));

				for (String msgs: msg)
					if (msgs.length() > 1)
						if (msgs.contains("|"))
							rx_list.add(msgs);
				
				if (termination.equalsIgnoreCase(getMiddleFrameEnd()))
				{
					middleFrame = true;
					return "";
				}
				
				rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);
				
				List<String> msgResultado = new ArrayList<String>();
				while (!rx_list.isEmpty())
				{
					String s = rx_list.remove(0);
					String record = s.substring(0, s.length() - 1);
					String record_type = ASTMStandard.getRecordTypeIdentifier(record);
					if (record_type != null)
					{
						
						if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
						{
							msgResultado.add(s);

							List<String> resultado = new ArrayList<String>(msgResultado);
							parseRes(resultado);
							msgResultado.clear();
							
						}
						else msgResultado.add(s);
					}
				}
				
				Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
				return "";
			}

			rx_list.clear();
			return "Erro ao receber bloco de dados: CRC incompatível!";
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), 
									   "AbstractASTMInterfaceamento: parse");
			rx_list.clear();
			interromperTimer();
			setIdle();
			try
			{
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			}
			catch (SQLException e)
			{
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
						   				   "AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}
	
	private synchronized void parseRes(List<String> resultado) throws Exception{
		RecordParser recordParser = new RecordParser();
		recordParser.setInterfaceASTMListener(this);
		Map<String, Object> exameAtual = new HashMap<String, Object>();
		boolean isOrdem = false;
		for(String s : resultado){
			exameAtual = recordParser.recordFound(s, exameAtual);
		}
		
		Conexao.arquivaSQL();
		RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
			
	} 
	
	
    @Override
    public void setPortaCOM(AbstractPort portaCOM) 
    {
        if (portaCOM instanceof PortaSocketServer) ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
        super.setPortaCOM(portaCOM);
    }
	
	public void responseHostQuery()
	{
		try
		{
			String fil_codigo = this.host_fil_codigo;
			String req_codigo = this.host_req_codigo;
			String rec_codigo = this.host_rec_codigo;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			StringBuilder pac_exames = new StringBuilder("");
			String rec_codigoPai;
			Object[] req;
			PanelAbaAbstrata aba;
			String acao = "A";
	        DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(this.host_fil_codigo + this.host_req_codigo + this.host_rec_codigo);
	        if (dce != null) {
	            fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
	            req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
	            rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
	        }
			
			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			aba = equipamento.getTab(0);
			if (req != null)
				pac_exames.append((String) req[aba.getColIndice("Exame")]);
			
			if (req == null)
			{
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				if (req != null)
				{
				    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				    for (Object[] r : reqs)
				        pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
				}
			}
			
			String situacao = null;
			if (req == null)
			{
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
				aba = equipamento.getTab(2);
				if (req != null)
				{
					String tuboPai = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, 
							req_codigo, Integer.parseInt(tuboPai) != 0 && !tuboPai.equals(rec_codigo) ? tuboPai : rec_codigo, ABA_PRONTOS);
					for (Object[] r : reqs)
					{
					    if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && 
					            Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7)
					    {
					        situacao = (String) r[aba.getColIndice("Sit")];
					    }
					    else {
					        continue;
					    }
					    
						String exame = (String) r[aba.getColIndice("Exame")];
						mco_codigo = (String) req[aba.getColIndice("Cód. Mat.")];
						int_codigo = (String) req[aba.getColIndice("Interface")];
						
						if (BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai)) {
							pac_exames.append(exame).append(" ");
							acao = "A";
							continue;
						}

						BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai);
						if (filhos != null) {
							for (BDExame bdExame : filhos) {
								
								if (Funcoes.preencheZero(bdExame.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo) && bdExame.getSituacao().intValue() > 2 && bdExame.getSituacao().intValue() < 7) {
									pac_exames.append(bdExame.getExame()).append(" ");
									acao = "A";
								}
								
							}
						}
					}
				}
			}
			
			
			if (req != null)
			{
				pac_nome = 
					aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
				pac_sexo =
					aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
				data =
					aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
				hora =
					aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
				int_codigo =
					aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
				mco_codigo =
					aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
				rec_codigoPai =
					aba.getColIndice("Tubo") >= 0 ? (String) req[aba.getColIndice("Tubo")] : null;

				hostQueryVazio = false;
				if ((fil_codigo + req_codigo + rec_codigo).equals(this.host_fil_codigo + this.host_req_codigo + this.host_rec_codigo)) {
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao);
				}
				else
				{
					HashMap<String, String> param = new HashMap<>();
					param.put("codigoApoiado", this.host_fil_codigo + this.host_req_codigo + this.host_rec_codigo);
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, param);
				}
			} 
			else
			{
				hostQueryVazio = true;
				fireExcecaoEncontrada(String.format("Não localizada nenhuma requisição para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
				if (tubos.size() > 0)
				{
					enviaProximaAmostra();
					responseHostQuery();
				}
			}
			hostQuery = false;
			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
					"Response 920: Host Query Response");
		}
	}


	
	public void addListaRecebimento(String message)
	{
		threadRecebimento.addListaRecebimento(message);
	}
	
	
	public void restartThreadRecebimento()
	{
		if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive()) return;
		if (threadRecebimento != null && !threadRecebimento.isAlive())
		{
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			threadRecebimento = new ThreadRecebimento();
			threadRecebimento.addListaRecebimentos(lista);
		}
		if (threadRecebimento != null) threadRecebimento.start();
	}
	
	
	
	class ThreadRecebimento extends Thread
	{
		
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		
		public ArrayList<String> getListaRecebimento()
		{
			return listaRecebimento;
		}
		
		public void addListaRecebimento(String message)
		{
			synchronized (listaRecebimento)
			{
				listaRecebimento.add(message);
			}
		}
		
		public void addListaRecebimentos(ArrayList<String> messages)
		{
			synchronized (listaRecebimento)
			{
				listaRecebimento.addAll(messages);
			}
		}
		
		private String proximaMensagem()
		{
			synchronized (listaRecebimento)
			{
				return listaRecebimento.isEmpty() ? null : listaRecebimento.remove(0);
			}
		}

		
		@Override
		public void run()
		{			
			try
			{
				String resultado;
				
				String message;
				while ((message = proximaMensagem()) != null)
				{
					resultado = parse(message);
					
					if (resultado != null) 
						getPortaCOM().write(resultado.startsWith("Erro") ? String.valueOf('\u0015') : String.valueOf('\u0006'));
					
					if (isRX()) aguardarProximoFrame();
					if (resultado != null) fireMensagemEnviada(resultado, 0, 10000);

					sleep(450L);
				}
				
				fireAtualizarTabela();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void teste()
	{
		StringBuilder tmp = new StringBuilder("[ENQ]");
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.ERROR_MESSAGE, 
				null, 
				new String[] {"Query", "ACK", "Resultado"},
				null);
		if (op == 0)
		{
			String req = "010007809109";
			tmp.append("[STX]1H|`^&||****|TBM-LIMS|Seepz||||||E-1394-97|20080605114926[CR]");
			tmp.append("P|1|010007809109|LPAT1|LPAT13|DOE^PAT1^V||19710704|M|W|CENTRO^ESTADO|RES1|5550100`5550101|`ROE^JON|SP1|SP2|1.2^M|23|PDIG1|PACTMED|DIET|PR1|PR2|20080506`20080506|OP|CENTRO|NAltDig|AltDig|H|M|ARP|marathi|HpSer|HpInst|A[CR]");
			tmp.append("C|1|L|PatientInformation|G[CR]");
			tmp.append("O|1|010007809109|IPat1|^^^ALT`^^^AMY`^^^LPS|R|20080506|20080506|20080506|200^ml|ana|N|DngC|RCIInfo|20080506|SERUM|`ROE^JON|5550102|||LB1|LB2|20080506|566|B1|O|RES1|WARD1|NIF|SPSER|SPINST[CR]");
			tmp.append("L|1|N[CR]");
			tmp.append("[ETX]6F[CR]");
			tmp.append("[LF][ACK]");

			parse(equipamento.arruma(tmp.toString()));
			handShakeCharReceived('\u0004');
		}
		else if (op == 1)
		{
			handShakeCharReceived('\u0006');
		}
		else if (op == 2)
		{
			tmp.append("[STX]1H|`^&||||||||||P|E 1394-97|20080605112006[CR]");
			tmp.append("P|1|010007809309||||||M||||||||0|0[CR]");
			tmp.append("O|1|010007809309||^^^CHOL|||||||||||SERUM[CR]");
			tmp.append("R|1|^^^CHOL|258.29|mg/dl|^DEFAULT||N|F||||20080408052627[CR]");
			tmp.append("C|1|I|Instrument Flag[CR]");
			tmp.append("L|1|N[CR]");

			parse(equipamento.arruma(tmp.toString()));
		}
	}

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }
}
