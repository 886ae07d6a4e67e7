package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000iSocket;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi.InterfaceConfiguracao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener
{
	private static final char YES_FLAG = '1';
	private final String NOME_EXAME_HEMOG = "HEMOG";
	private final String NOME_EXAME_CBC = "CBC";
	private int MAX_PATIENT_NAME_CHARS = 40;
	private final int MAX_TENTATIVAS = 2;
	private final int EQUIP_TIMEOUT = 1000*30; //30 segundos
	private String int_codigo; // ID da rotina
	private String fil_codigo; // ID da filial
	private String req_codigo; // Nr. requisicao
	private String mco_codigo; // Cod. Material
	private String rec_codigo; // Amostra
	private String pac_nome; // Paciente
	private String pac_exames; // Exames
	private String pac_sexo; // Sexo
	private String req_idade; // Idade
	private String req_data; // Data
	private String req_hora; // Hora
	private String acao; // Tipo de acao a ser realizado
	private List<String> frames = new ArrayList<String>();
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	/**
	 * Objeto configuração específico do equipamento
	 */
	private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
	
	private int tx_counter = 0;
	
	private List<String> listaMsg = null;
	
	private Map<Integer,String> flags = null;
	
	public InterfaceListener()
    {
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		
		listaMsg = new ArrayList<String>();
		
		flags = new HashMap<Integer,String>();
		flags.put(0,"WBC Abnormal");
		flags.put(1,"WBC Suspect");
		flags.put(2,"RBC Abnormal");
		flags.put(3,"RBC Suspect");
		flags.put(4,"PLT Abnormal");
		flags.put(5,"PLT Suspect");
		flags.put(6,"Unit Information");
    }
	
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao)
	{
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
		this.acao = acao;
		
		try {
	      	
	        fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
	        StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
	        rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
	        codigo.append(rec_codigo);
	        
	        pac_nome = StringUtil.removerAcentos(pac_nome);
	      	pac_nome = StringUtil.limpaString(pac_nome, new String[] { "'", "`", "\"", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "[", "{", "}", "]", "|", "\\", ";", ":", ",", "<", ".", ">", "?", "/" });
	    	if(pac_nome.length() > MAX_PATIENT_NAME_CHARS)
	    		pac_nome = pac_nome.substring(0, MAX_PATIENT_NAME_CHARS);
	    	if(pac_nome.length() < MAX_PATIENT_NAME_CHARS)
	    		pac_nome = Funcoes.preencheVazio(pac_nome, MAX_PATIENT_NAME_CHARS, 2);
	    	
	    	String medico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
	    	medico = StringUtil.removerAcentos(medico);
	      	medico = StringUtil.limpaString(medico, new String[] { "'", "`", "\"", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "[", "{", "}", "]", "|", "\\", ";", ":", ",", "<", ".", ">", "?", "/" });
	    	if(Funcoes.textoVazio(medico) || medico.length() < 20)
	    		medico = StringUtil.preencheString(medico, 20, ' ', 0);
	    	if(medico.length() > 20)
	      		medico = medico.substring(0, 20);
	    	
	    	if(!Funcoes.textoVazio(data))
	            data = Funcoes.formataData("yyyyMMdd", Funcoes.stringToDate("dd/MM/yyyy", data));
	        else
	        	data = Funcoes.formataData("yyyyMMdd", new Date());
	    	
	    	String[] idade = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
	    	String dataNasc = data;
	    	if(idade != null && idade.length == 3){
	    		dataNasc = idade[2];
	    		if(!Funcoes.textoVazio(dataNasc) && dataNasc.trim().length() == 10)
	    			dataNasc = Funcoes.formataData("yyyyMMdd", Funcoes.stringToDate("dd/MM/yyyy", dataNasc));
	    		else
	    			dataNasc = data;
	    	}
	    	
	    	Statement st = Conexao.getStatement();
	    	ExameMaterial[] exames = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" "), mco_codigo);
	    	ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exames);
	    	Conexao.fecharStatement(st);
	    	String alternativo = (alternativos != null && alternativos.length == 1) ? alternativos[0].getNomeExame() : NOME_EXAME_HEMOG;
	    	
	    	String pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
	    	pac_codigo = fil_codigo + StringUtil.preencheString(pac_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
	    	
	    	if(Funcoes.textoVazio(pac_sexo)){
	    		pac_sexo = "F";
	    		this.pac_sexo = pac_sexo;
	        	fireExcecaoEncontrada(String.format("Sexo do paciente %s obrigatório verifique: %s %s %s", pac_nome, fil_codigo, req_codigo, rec_codigo));
	    	}
	    	
	    	StringBuilder worklist = new StringBuilder();
	    	worklist.append(String.valueOf('\u0002'));
	    	worklist.append("S"); // INICIO REGISTRO
	    	worklist.append("1"); // SEQUENCIA
	    	worklist.append("1"); // TYPE OF MESSAGE
	    	worklist.append(data); // COLLECTION DATE
	    	worklist.append("000"); // COLLECTION TIME
	    	worklist.append(Funcoes.preencheVazio(codigo.toString(), 15, Funcoes.ESQUERDA)); // SAMPLE NO.
	    	worklist.append("00"); // DILUTION RATIO
	    	worklist.append("00000000"); // DISPATCH RATIO
	     	worklist.append("1"); // CASSETTE EQUIPMENT
	    	worklist.append(Funcoes.preencheVazio(pac_codigo.toString(), 16, Funcoes.DIREITA)); // RACK POSITION/CELL POSITION
	    	worklist.append(pac_nome);
	    	worklist.append((pac_sexo == null)? "1" : (pac_sexo.equalsIgnoreCase("M")) ? "1" : "2");
	    	worklist.append(dataNasc);
	    	worklist.append(medico); // PHYSICIAN NAME
	    	worklist.append("                    "); // DIAGNOSIS
	    	worklist.append("                                        ");
	    	worklist.append("000000000000000000");
	    	
	    	if(alternativo.trim().equalsIgnoreCase(NOME_EXAME_HEMOG))
		    	// NUMERIC RESULT
		    	worklist.append("1111111111111111111111");
	    	else if(alternativo.trim().equalsIgnoreCase(NOME_EXAME_CBC)){
	    		worklist.append("0111111100000000001111");
	    	}
	    	
	    	worklist.append("0000000000100000000000000000");
	    	worklist.append(String.valueOf('\u0003'));
	     	
	    	StringBuilder worklist2 = new StringBuilder();
	    	worklist2.append(String.valueOf('\u0002'));
	    	worklist2.append("S"); // INICIO REGISTRO
	    	worklist2.append("2"); // SEQUENCIA
	    	worklist2.append("1"); // TYPE OF MESSAGE
	    	worklist2.append(data); // COLLECTION DATE
	    	worklist2.append("000"); // COLLECTION TIME
	    	worklist2.append(Funcoes.preencheVazio(codigo.toString(), 15, Funcoes.ESQUERDA)); // SAMPLE NO.
	    	worklist2.append("00"); // DILUTION RATIO
	    	worklist2.append("00000000"); // DISPATCH RATIO
	     	worklist2.append("1"); // CASSETTE EQUIPMENT
	    	worklist2.append(Funcoes.preencheVazio(pac_codigo.toString(), 16, Funcoes.DIREITA)); // RACK POSITION/CELL POSITION
	    	worklist2.append(Funcoes.preencheVazio(" ", 100, Funcoes.DIREITA));
	    	worklist2.append(Funcoes.preencheZero("0", 97));
	    	worklist2.append(String.valueOf('\u0003'));
	    	
	    	frames.clear();
			frames.add(worklist.toString());
			frames.add(worklist2.toString());
			
			//Inicio o timer para espera da confirmação
			setTX(EQUIP_TIMEOUT);
			tx_counter = 0;
	    	getPortaCOM().write(frames.get(0));
	    	
	    	return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
	  	    	Conexao.anulaSQL();
			} 
	    	catch (SQLException ex) {
	    		ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}
	
	public String enviarRequisicaoNaoExistente(String sampleID, String rackposition, String tuboPosition)
	{
		try {
			StringBuilder worklist = new StringBuilder();
			worklist.append(String.valueOf('\u0002'));
			worklist.append("S"); // INICIO REGISTRO
			worklist.append("1"); // SEQUENCIA
			worklist.append("0"); // TYPE OF MESSAGE
			worklist.append(Funcoes.formataData("yyyyMMdd", Calendar.getInstance().getTime())); // COLLECTION DATE
			worklist.append("000"); // COLLECTION TIME
	    	worklist.append(Funcoes.preencheVazio(sampleID, 15, Funcoes.ESQUERDA)); // SAMPLE NO.
	    	worklist.append("00"); // DILUTION RATIO
	    	worklist.append("00000000"); // DISPATCH RATIO
	     	worklist.append("1"); // CASSETTE EQUIPMENT
	    	worklist.append(Funcoes.preencheVazio(sampleID, 16, Funcoes.DIREITA)); // RACK POSITION/CELL POSITION
	    	worklist.append(StringUtil.repeteCaractere(' ', 40)); // PATIENT NAME
	    	worklist.append("3"); // GENDER
	    	worklist.append(Funcoes.formataData("yyyyMMdd", Calendar.getInstance().getTime())); // PATIENT BIRTHDATE
	    	worklist.append(StringUtil.repeteCaractere(' ', 20)); // ALBERTA HEALTH NUMBER
	    	worklist.append(StringUtil.repeteCaractere(' ', 20)); // PHYSICIAN NAME
	    	worklist.append(StringUtil.repeteCaractere(' ', 40)); // DIAGNOSIS
	    	worklist.append(StringUtil.repeteCaractere('0', 18)); // ANALYSIS PROFILE
	     	worklist.append(StringUtil.repeteCaractere('0', 22)); // NUMERIC RESULT
	    	worklist.append(StringUtil.repeteCaractere('0', 28)); // REMARK RESULT
	    	worklist.append(String.valueOf('\u0003'));
	    	
	  
	    	StringBuilder worklist2 = new StringBuilder();
	    	worklist2.append(String.valueOf('\u0002'));
	    	worklist2.append("S"); // INICIO REGISTRO
	    	worklist2.append("2"); // SEQUENCIA
	    	worklist2.append("0"); // TYPE OF MESSAGE
	    	worklist2.append(Funcoes.formataData("yyyyMMdd", Calendar.getInstance().getTime())); // COLLECTION DATE
	    	worklist2.append("000"); // COLLECTION TIME
	    	worklist2.append(Funcoes.preencheVazio(sampleID, 15, Funcoes.ESQUERDA)); // SAMPLE NO.
	    	worklist2.append("00"); // DILUTION RATIO
	    	worklist2.append("00000000"); // DISPATCH RATIO
	     	worklist2.append("1"); // CASSETTE EQUIPMENT
	    	worklist2.append(Funcoes.preencheVazio(sampleID, 16, Funcoes.DIREITA)); // RACK POSITION/CELL POSITION
	    	worklist2.append(Funcoes.preencheVazio(" ", 100, Funcoes.DIREITA));
	    	worklist2.append(Funcoes.preencheZero("0", 97));
	    	worklist2.append(String.valueOf('\u0003'));
	    	
	    	frames.clear();
			frames.add(worklist.toString());
			frames.add(worklist2.toString());
			
			//Inicio o timer para espera da confirmação
			setTX(EQUIP_TIMEOUT);
			tx_counter = 0;
	    	getPortaCOM().write(frames.get(0));
	    	
	    	return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
	  	    	Conexao.anulaSQL();
			} 
	    	catch (SQLException ex) {
	    		ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}

	public String getMsgEnd()
	{
		return String.valueOf('\u0003');
	}

	public String getMsgStart()
	{
		return String.valueOf('\u0002');
	}

	/**
	 * Formato mensagem deste equipamento 
	 */
	public String parse(String message)
	{
		String retorno = null;
	    
		if(!message.startsWith(getMsgStart()) && !message.endsWith(getMsgEnd()))
		{
          return "Erro ao validar mensagem recebida do equipamento";
		}
		
		if(message.startsWith(getMsgStart()))
	      message = message.replaceFirst(getMsgStart(), "");
	    if(message.endsWith(getMsgEnd()))
	      message = message.replaceFirst(getMsgEnd(), "");
		
		String msgType = message.substring(0, 1);
		if(msgType.equalsIgnoreCase("R")) //Host Query do equipamento 
			retorno = parseHostQuery(message);
		else if(msgType.equalsIgnoreCase("D")) // Resultado do exame
			retorno = parseResults(message);
      
		return retorno;
	}

	/**
	 * Retorno da query do host
	 */
	private String parseHostQuery(String message)
	{
		try {
			String id = message.substring(5, 20).trim(); //Pegar ID da mensagem
				
			if(id.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
				return enviarRequisicaoNaoExistente(id, null, null);
			
			String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
			id = id.substring(ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = id.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			String rec_codigo = id.substring(ParametrosGerais.getDigitosTuboRequisicao());
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = message.substring(22,30);
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			String pac_exames = null;
			String acao = "N";
			
			Object[] req = null;
			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			if(req != null){
				pac_exames = (String) req[aba.getColIndice("Exame")];
			}
			
			if(req == null){
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				if(req != null){
					pac_exames = pac_exames+" ";
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
					for (Object[] r : reqs) {
						pac_exames = pac_exames+(String) r[aba.getColIndice("Exame")]+" ";
					}
					pac_exames = pac_exames.trim();
				} else {
					req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
					if(req != null){
						aba = equipamento.getTab(2);
						if(req != null){
							pac_exames = pac_exames+" ";
							List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
							for (Object[] r : reqs) {
								pac_exames = pac_exames + (String) r[aba.getColIndice("Exame")] + " ";
							}
							pac_exames = pac_exames.trim();
						}
					}
				}
			}
			
			if(req != null)
			{
				pac_nome =  aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
				pac_sexo =  aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
				data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
				hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
				int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
				mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
				
				return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
			}
		
			String sampleId = message.substring(5, 20).trim();
			
			return enviarRequisicaoNaoExistente(sampleId, null, null);
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Sysmex XS1000i-BI Socket: Host Query Response");
		} 
		return "Erro ao processar a solicitação do equipamento";
	}

	/**
	 * Retorno dos resultados 
	 */
	private String parseResults(String message)
	{
	    Statement st = Conexao.getStatement();
	    Statement st2 = Conexao.getStatement();
	    try {
	    	int digitos = 0;
	    	if(Funcoes.isNumeric(configuracao.getQtdeDigitosDesconsiderar()))
	    		digitos = Integer.parseInt(configuracao.getQtdeDigitosDesconsiderar());
	      	
	    	String id = message.substring(32+digitos, 47).trim();
	    	
	    	if(id.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo() 
	    	  || !Funcoes.isNumeric(id.trim())) {
	    		fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
	    		return null;
	    	}
	    	
	    	String subType = message.substring(1, 2);
	    	if(subType.equalsIgnoreCase("1")){
	    		listaMsg.clear();
	    		listaMsg.add(message);
	    		return "";
	    	}else if(!subType.equalsIgnoreCase("2")){
	    		return "";
	    	}
	    	
	    	String filialRecebimento = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
	    	String recipienteRecebimento = id.substring(id.length()-ParametrosGerais.getDigitosTuboTubo());
	    	String requisicaoRecebimento = id.substring(ParametrosGerais.getDigitosTuboFilial(), id.length()-ParametrosGerais.getDigitosTuboTubo());
	    	
	    	String materialRecebido = "";
	    	
	    	String int_codigo = getIntCodigo(filialRecebimento, requisicaoRecebimento, recipienteRecebimento, NOME_EXAME_HEMOG);
	    	if(int_codigo == null)
	    		int_codigo = getIntCodigo(filialRecebimento, requisicaoRecebimento, recipienteRecebimento, NOME_EXAME_CBC);
	      	if(int_codigo == null){
      			String alternativo = "";
      			ExameMaterial exm = getReqExameLIS(filialRecebimento, int_codigo, requisicaoRecebimento, recipienteRecebimento, NOME_EXAME_HEMOG);
      			if(exm == null)
      				exm = getReqExameLIS(filialRecebimento, int_codigo, requisicaoRecebimento, recipienteRecebimento, NOME_EXAME_CBC);
      			StringBuilder mensagem = new StringBuilder();
      			if(exm == null){
      				mensagem.append("O exame não foi localizado para a requisição ").append(id);
      				return mensagem.toString();
      			}
      			
      			int situacao = getExameSituacao(st, filialRecebimento, int_codigo, requisicaoRecebimento, NOME_EXAME_HEMOG, materialRecebido, recipienteRecebimento);
      			
      			mensagem.append("Não foi possível encontrar o exame! O exame encontra-se ");
      			// 8 = exame exportado
      			if(situacao == 8)
      				mensagem.append("exportado!");
      			else
      				mensagem.append("sem situação!");
      			mensagem.append("(").append(id).append(")");
      			fireExcecaoEncontrada(mensagem.toString());
      			
      			return null;
			}
	      	
	      	/*VEXP10 - ABNORMALITIES FLAG REGION*/
	      	List<String> listFlags = new ArrayList<String>();
	      	if(!listaMsg.isEmpty()){
	      		String flagsAux = listaMsg.get(0).substring(listaMsg.get(0).length() - 94, listaMsg.get(0).length());
	      		flagsAux = flagsAux.substring(0, 7);
		      	for (int i = 0; i < flagsAux.length(); i++) {
				    if(flagsAux.toCharArray()[i] == YES_FLAG)
				        listFlags.add(flags.get(i));
				}
	      	}
	      	
	      	/*VEXP10 - HEMOGRAMA MSG PARSE*/
	      	Map<String,Object> hemograma = new HashMap<String,Object>();
			hemograma.put("leucocitos", message.substring(47,50)+","+message.substring(50,53));
			hemograma.put("hemacias", message.substring(53,55)+","+message.substring(55,58));
			hemograma.put("hgb", message.substring(58,61)+","+message.substring(61,63));
			hemograma.put("hct", message.substring(63,66)+","+message.substring(66,68));
			hemograma.put("vcm", message.substring(68,71)+","+message.substring(71,73));
			hemograma.put("hcm", message.substring(73,76)+","+message.substring(76,78));
			hemograma.put("chcm", message.substring(78,81)+","+message.substring(81,83));
			hemograma.put("plaquetas", message.substring(83,87));
			hemograma.put("linfocitos_tipicos_percentual", message.substring(88,91)+","+message.substring(91,93));
			hemograma.put("monocitos_percentual", message.substring(93,96)+","+message.substring(96,98));
			hemograma.put("neutrofilo_percentual", message.substring(98,101)+","+message.substring(101,103));
			hemograma.put("eosinofilos_percentual", message.substring(103,106)+","+message.substring(106,108));
			hemograma.put("basofilos_percentual", message.substring(108,111)+","+message.substring(111,113));
			hemograma.put("linfocitos_tipicos_contagem", message.substring(113,116)+","+message.substring(116,119));
			hemograma.put("monocitos_contagem", message.substring(119,122)+","+message.substring(122,125));
			hemograma.put("neutrofilo_contagem", message.substring(125,128)+","+message.substring(128,131));
			hemograma.put("eosinofilos_contagem", message.substring(131,134)+","+message.substring(134,137));
			hemograma.put("basofilos_contagem", message.substring(137,140)+","+message.substring(140,143));
			hemograma.put("rdw_cv", message.substring(143,146)+","+message.substring(146,148));
			hemograma.put("rdw_sd", message.substring(148,151)+","+message.substring(151,153));
			hemograma.put("pdw", message.substring(153,156)+","+message.substring(156,158));
			hemograma.put("vpm", message.substring(158,161)+","+message.substring(161,163));
			hemograma.put("pct", message.substring(197,200)+","+message.substring(200,202));
			hemograma.put("granulocitos_contagem",  message.substring(215,221));
			hemograma.put("granulocitos_percentual", message.substring(221,226));
			
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(filialRecebimento, int_codigo, requisicaoRecebimento, recipienteRecebimento);
			
			if(exames == null || exames.isEmpty()){
				fireExcecaoEncontrada(String.format("Nenhum exame localizado para a amostra %s %s %s  interface %s ", filialRecebimento, requisicaoRecebimento, recipienteRecebimento, int_codigo));
				return "";
			}
			
			/* limpa buffer */
	    	listaMsg.clear();
	    	
	    	for (BDExame exame : exames) {
	    		atualizarDadosExame(st, st2, filialRecebimento, requisicaoRecebimento, recipienteRecebimento, exame.getExame(),exame.getMaterial(), int_codigo, hemograma, listFlags);
	    		Conexao.arquivaSQL();
			}
			Conexao.arquivaSQL();
			
			return "";
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
			try {
				Conexao.anulaSQL();
				return "Erro ao inserir resultados recebidos ao banco de dados";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		} finally{
			Conexao.fecharStatement(st, st2);
		}

	    return "Erro ao inserir resultados recebidos ao banco de dados";
	}
	
	private void encerrarTransmissao() throws Exception {
		// Caso esteja no limite de tentativas não atualiza o status, pois o
		// processo foi abortado
		if (tx_counter < MAX_TENTATIVAS && acao != null && req_codigo != null) {
			// Atualizar situação da requisição
			Statement st = Conexao.getStatement();
			atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireMensagemEnviada(new StringBuilder("Pedido(s) enviado(s) com sucesso para ").append(pac_nome).toString(), 0, 10000);
			if (acao.equals("N"))
				firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}
		interromperTimer();
		// limpar buffers serial
		getPortaCOM().clearInputString();
		// Limpar dados desta requisição da memória
		limpaDadosRequisicao();
		fireAtualizarTabela(0);
		// Retornar ao estado idle
		setIdle();
	}

	private void retransmitirRecusado() throws Exception {
		if (tx_counter >= MAX_TENTATIVAS) {
			// Se ja tentou o numero maximo de vezes
			encerrarTransmissao();
			return;
		}

		// reinicia o timer para espera da confirmacao
		setTX(EQUIP_TIMEOUT);
		getPortaCOM().write(frames.get(0));
		tx_counter++;
	}

	private void requisicaoExistente() throws Exception {
		Statement st = Conexao.getStatement();
		// Atualizar situação da requisição
		int sit = 1;
		System.out.println("Situação: " + sit);
		if( !Funcoes.textoVazio(acao) && !acao.equalsIgnoreCase("N"))
			sit = 3; 
		
		System.out.println("Nova Situação: " + sit);
		
		atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, sit);
		Conexao.arquivaSQL();
		fireMensagemEnviada(new StringBuilder("Pedido(s) re-enviado(s) com sucesso para ").append(pac_nome).append(".").toString(), 0, 10000);
		interromperTimer();
		// limpar buffers serial
		getPortaCOM().clearInputString();
		// Limpar dados desta requisição da memória
		limpaDadosRequisicao();
		fireAtualizarTabela(0);
		// Retornar ao estado idle
		setIdle();
	}

	protected void aguardarProximoFrame() throws Exception
	{
		// timer para recepção dos dados
		setRX(30000);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}

	/**
	 * Timeout na transmissao
	 * @throws Exception
	 */
	private void abortarTransmissao() throws Exception {
		limpaDadosRequisicao();
		
		setPausa(5000);
		fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
	}
	
	/**
	 * Timeout na recepcao
	 * @throws Exception
	 */
	private void abortarRecepcao() throws Exception{
		limpaDadosRequisicao();
		setPausa(3000);
	}

	public void caracterNaoEsperado() throws Exception 
	{}
	
	private void tratarAcknowledge() throws Exception {
		if (isTX()) {
          frames.remove(0);
          if (frames.size() > 0)
            getPortaCOM().write(frames.get(0));
          else
            encerrarTransmissao();
        } else
          caracterNaoEsperado();
	}
	
	private void tratarNegativeAck() throws Exception {
		if (isTX()) {
        	retransmitirRecusado();
        } else
          caracterNaoEsperado();
	}
	
	public void handShakeCharReceived(char c)
	{
		try {
			switch (c) {
				case '\u0006': // ACK
					tratarAcknowledge();
				break;
				case '\u0015': // NAK
					tratarNegativeAck();
				break;
				default:
					caracterNaoEsperado();
				break;
					}
		} catch (Exception ex) {
	        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
	        fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
	        setIdle();
	  	}

	}

	public void dataChanged()
	{
		try {
			String message = getPortaCOM().removeInputString(getMsgEnd());
			if(!message.equals("")) { // Só adiciona a lista se houver dados
				addListaRecebimento(message);
          		restartThreadRecebimento();
				if(isRX())
					aguardarProximoFrame();
			} else if(isRX()) // Se recebeu um caracter inválido, aguarda próximo frame
				aguardarProximoFrame();
	      } catch (Exception ex) {
	        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
	        fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
		      try {
		        Conexao.anulaSQL();
		      } catch (SQLException e) {
		      }
	      }	
	}

	public void fcTimedOut(EventObject e) throws Exception
	{
		try {
		    if (isTX())
		      abortarTransmissao();
		    else if (isRX()) // Se não recebeu um caractere esperado ou deu timeout, limpa buffer de entrada
		      if (frames.size() > 0)
		        abortarRecepcao();
		      else
		        setIdle();
		    else
		      setIdle();
	      } catch (Exception ex) {
	        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
	        limpaDadosRequisicao();
	        setIdle();
	      }
	}
	
	protected void addListaRecebimento(String message)
    {
      threadRecebimento.addListaRecebimento(message);
      restartThreadRecebimento();
    }

	protected void restartThreadRecebimento()
    {
      // Se a thread ainda estiver processando, não reinicia
      if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())
        return;
      if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
        ArrayList<String> lista = threadRecebimento.getListaRecebimento();
        threadRecebimento = new ThreadRecebimento();
        threadRecebimento.addListaRecebimentos(lista);
      	}
      if(threadRecebimento != null)
    	  threadRecebimento.start();
    }

	private void limpaDadosRequisicao() {
		frames.clear();
		req_codigo = null;
		mco_codigo = null;
		rec_codigo = null;
		pac_nome = null;
		pac_sexo = null;
		req_idade = null;
		req_data = null;
		req_hora = null;
	}
	
	class ThreadRecebimento extends Thread {
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;

		public synchronized ArrayList<String> getListaRecebimento()
		{
			return listaRecebimento;
		}

		public synchronized void addListaRecebimento(String message)
		{
	        listaRecebimento.add(message);
	    }

		public synchronized void addListaRecebimentos(ArrayList<String> messages)
		{
			listaRecebimento.addAll(messages);
		}

		private synchronized boolean isEncerrada()
		{
			return encerrada;
		}

		private synchronized String proximaMensagem()
		{
			if (listaRecebimento.isEmpty())
			{
				encerrada = true;
				return null;
			}
			return listaRecebimento.remove(0);
		}

		public void run()
		{
			try {
				String message;
				while((message = proximaMensagem()) != null){
				    String resultado = parse(message);
				    if(resultado != null)
				    	fireMensagemEnviada(resultado, 0, 10000);
				    sleep(450);
		    	}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
			
	@Override
	public void teste()
	{
		String req = "010002734101";
		String flags = "1010101";
		boolean enviaFlags = false;
		StringBuilder tmp = new StringBuilder();
		tmp.setLength(0);
		if(enviaFlags){			
			tmp.append("[STX]D1U[SP][SP]XS-1000i^120670000000023000[SP][SP][SP]");	
			tmp.append(req + "20130423124600[SP][SP][SP][SP][SP][SP]0001[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]");
			tmp.append("01100000"+flags+"00000000000000000000000000000000000000000000000000000000000000000" +
					"XS-1000i^05347211^12067[ETX]");
		}
		else {			
			tmp.append("[STX]D2U[SP][SP]XS-1000i^120670000000023000[SP][SP][SP]").append(req);
			
			tmp.append("0086300440001320038500875003000034300252002340008800624000530000100020200007610053800004610000");
			tmp.append("10012900403000000010200000000000000000000000000000000000000000000000000000[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]00000XS-1000i^05342311^12067[ETX]");
		}
    	parse(TestesInterface.arruma(tmp.toString()));
	}
	
	private boolean isRecebimento(String linha){
		return linha.contains("RECEBIMENTO");
	}
	
	private String removerComentario(String linha){ 
		//remove comentario do tipo /* */	
    	if(temComentario(linha)){
	    	int inicioComentario = linha.indexOf("/*");
	    	int fimComentario = linha.indexOf("*/");
	    		    	
	    	String inicio = linha.substring(0, inicioComentario);
	    	String fim = linha.substring(fimComentario+2, linha.length());
	    	linha = inicio + fim;
    	}  	
	    
		return linha;
	}
	
	private boolean temComentario(String linha){
		return linha.contains("/*") && linha.contains("*/");
	}
}
