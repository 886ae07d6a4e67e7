package evtevex.laboratorio.interfaceamento.interfaces.targa3000plus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	public static final int EQUIP_TIMEOUT=15000;
	public static final int MAX_TENTATIVAS=2;
	public static final int TIPO_REQ_NOVO=0;
	public static final int TIPO_REQ_REPETICAO=1;
	public static final int QTDE_EXAMES_TOTAL_RACK=52, QTDE_EXAMES_ENVIO_RACK=52;
	public static final String ACAO_CANCELAR="C";
	protected String ultimaRequisicao="";
	protected boolean curva = false;
	protected List<String> examesFilho = new LinkedList<String>();
	protected String rec_tuboPai = "";
	
	protected Map<Integer,String> msgErros = new HashMap<Integer,String>();

	protected ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	protected String int_codigo;
	protected String fil_codigo;
	protected String req_codigo;
	protected String mco_codigo;
	protected String rec_codigo;
	protected String pac_nome;
	protected String pac_exames;
	protected String pac_sexo;
	protected String req_idade;
	protected String req_data;
	protected String req_hora;
	protected String acao;
	protected int tx_counter = 0;

	Mensagem ultimoFrame;
	
	protected List<Mensagem> frames = new ArrayList<Mensagem>();

	private boolean solicitadoResultado=false;

	protected InterfaceConfiguracao configuracao;

	//buscar resultado a cada 2min (ou no tempo configurado)
	private Timer timerResultados = new Timer(120000, new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			if(getPortaCOM()!=null&&!isTX()&&!isRX()){
				try{
					buscarResultados("R");
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
		}
	});

	
	public InterfaceListener(){
		msgErros.put(1,  "Erro de Check-Sum");
		msgErros.put(2,  "Comando Desconhecido");
		msgErros.put(3,  "Erro no campo \"Rotina / STAT\"");
		msgErros.put(4,  "Erro no campo \"Soro / Urina\"");
		msgErros.put(5,  "Erro no campo \"Clone Yes / No\"");
		msgErros.put(6,  "Erro na posição do soro");
		msgErros.put(7,  "Erro no campo \"Número de testes\"");
		msgErros.put(8,  "Número do teste errado");
		msgErros.put(9,  "Posição já em execução");
		msgErros.put(10, "Clonagem impossível");
		msgErros.put(11, "Código repetido");
		msgErros.put(12, "Uma análise ou mais não presentes no analisador ");
		msgErros.put(13, "Uma análise ou mais não presentes no prato atual");
		msgErros.put(14, "Demasiadas análises para o paciente");


		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		if(configuracao.getTempoSolicitacaoResultado()>0)
			timerResultados.setDelay(configuracao.getTempoSolicitacaoResultado()*1000);
		timerResultados.start();
	}

	public boolean isEnvioRack() {
		return configuracao.getEnviarMontandoRack();
	}

	public String getErroTraduzido(String erro) {
		return erro;
	}

	/**
	 * String de fim de mensagem
	 * 
	 * @return fim de mensagem
	 */
	@Override
	public String getMsgEnd() {
		return String.valueOf((char)0x04);
	}

	/**
	 * String de início de mensagem
	 * 
	 * @return início de mensagem
	 */
	@Override
	public String getMsgStart() {
		return String.valueOf((char)0x02);
	}
	
	void limpaDadosRequisicao(){
		ultimoFrame = null;
		req_codigo = null;
		mco_codigo = null;
		rec_codigo = null;
		pac_nome = null;
		pac_sexo = null;
		req_idade = null;
		req_data = null;
		req_hora = null;
	}

	/**
	 * envia a requisição ao equipamento
	 * 
	 * @param pac_nome			Nome do paciente
	 * @param pac_sexo			Sexo do paciente
	 * @param pac_idade			Idade do paciente
	 * @param data				Data da requisição
	 * @param hora				Hora da requisição
	 * @param rackposition		Posição do rack
	 * @param prioridade		Prioridade
	 * @param fil_codigo		Código da Filial
	 * @param int_codigo		Código do interfaceamento
	 * @param req_codigo		Código Requisição
	 * @param mco_codigo		Código do material de coleta
	 * @param rec_codigo		Código do recipiente do material de coleta
	 * @param exames			Exames para envio
	 * @param acao				Ação a ser realizada: N-Novo, C-Cancelar, R-Solicitar resultado
	 * 
	 * @return					Mensagem com status do envio
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
			String hora, String rackposition, String prioridade, String fil_codigo,
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao) {
		return this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data,
				hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo,
				rec_codigo, exames, acao, null);
	}

	/**
	 * envia a requisição ao equipamento
	 * 
	 * @param pac_nome			Nome do paciente
	 * @param pac_sexo			Sexo do paciente
	 * @param pac_idade			Idade do paciente
	 * @param data				Data da requisição
	 * @param hora				Hora da requisição
	 * @param rackposition		Posição do rack
	 * @param prioridade		Prioridade
	 * @param fil_codigo		Código da Filial
	 * @param int_codigo		Código do interfaceamento
	 * @param req_codigo		Código Requisição
	 * @param mco_codigo		Código do material de coleta
	 * @param rec_codigo		Código do recipiente do material de coleta
	 * @param exames			Exames para envio
	 * @param acao				Ação a ser realizada: N-Novo, C-Cancelar, R-Solicitar resultado
	 * @param mapaParametros	Mapa com os parâmetros extras
	 * 
	 * @return					Mensagem com status do envio
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
			String hora, String rackposition, String prioridade, String fil_codigo,
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao, HashMap<String, String> mapaParametros) {
		AbstractInterfaceamento equipamento = this.equipamento;		

		//Verifica ação a ser realizada
		if(acao.equals("R")){
			requisitarResultado();
			return "";
		}

		frames.clear();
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
		this.pac_exames = exames;
		this.acao = acao;

		int qtdeDigitos = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() +
		ParametrosGerais.getDigitosTuboTubo();


		try {
			AbstractInterfaceamento equipamentoAtual = this.equipamento;

			if (acao.equalsIgnoreCase("C"))
				return "";

			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			req_codigo = StringUtil.preencheString(Integer.toString(Integer.parseInt(req_codigo)), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo);

			String emi_material = "S";
			
			examesFilho.clear();
			curva = false;
			/*
			 * Desmembramento mapa de curva sempre envia o código pai
			 */
			PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);
			String [] temp = exames.split(" ", 0);
			if(temp.length>0&&aba instanceof AbaExamesNaoEnviadosRack&&((AbaExamesNaoEnviadosRack)aba).isCurva()){
				
				ExameMaterial[] examePai =  BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, temp[0], mco_codigo);
				if(examePai.length>0){
					curva = true;
					rec_tuboPai = rec_codigo;
					for(String exa:temp)
						examesFilho.add(exa);
					exames = examePai[0].getNomeExame();
				}
				
			}
			ExameMaterial [] alternativos=null;
			ArrayList<ExameMaterial> exa_lista = new ArrayList<ExameMaterial>();
			Statement st=Conexao.getStatement();
			int i = -1;
			String codigoApoiado = "";
			if (curva){
				ExameMaterial[] exameMaterial = BDUtil.getExameDesmembradosTubo(fil_codigo, req_codigo, rec_codigo, int_codigo,mco_codigo);
				for (ExameMaterial o : exameMaterial)
					exa_lista.add(o);
				
				codigoApoiado = BDUtil.getCodigoApoioRecipiente(Integer.parseInt(fil_codigo),Integer.parseInt(req_codigo), exa_lista.get(0).getNomeExame(), Integer.parseInt(mco_codigo), Integer.parseInt(rec_codigo));
				
				if (!Funcoes.textoVazio(codigoApoiado)){
					
					if (qtdeDigitos == 10 && ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao() == 10)
						codigo = new StringBuilder(codigoApoiado.substring(0, ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()));
					else 
						codigo = new StringBuilder(codigoApoiado);
				}
				
			}else{
			
				ExameMaterial[] exameMaterial=ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
				for (int j = 0; j < exa_lista.size(); j++)
					exameMaterial[i]=exa_lista.get(j);
	
				exameMaterial = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exameMaterial);
				for (ExameMaterial o : exameMaterial)
					exa_lista.add(o);
			}
			if (!Funcoes.textoVazio(exa_lista.get(0).getNomeExame())) {
				String mat = BDUtil.getExmEquipamentoMaterial(fil_codigo,exa_lista.get(0).getNomeExame(), mco_codigo, int_codigo);
				if (!Funcoes.textoVazio(mat))
					emi_material = mat;
			}
			
			String sampleID = Funcoes.preencheZero(codigo.toString(), 15);
			if(configuracao.getPreencherCodigoAmostraEspaco())
				sampleID = Funcoes.preencheVazio(codigo.toString(), 15, Funcoes.DIREITA);

			if (Funcoes.textoVazio(rackposition) || rackposition.length() > 2)
				rackposition = "00";
			rackposition = Funcoes.preencheZero(rackposition, 2);
			String clone = "N";
			String rotina = "T";
			StringBuilder worklist  = new StringBuilder(sampleID).append(rotina).append(emi_material).append(clone).append(rackposition);

			worklist.append(StringUtil.preencheString(Integer.toString(exa_lista.size()), 2, '0', 1));

			for (ExameMaterial exa : exa_lista){

				String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo,exa.getNomeExame(), mco_codigo, int_codigo);
				if(!Funcoes.textoVazio(exa_alternativo))
					worklist.append(Funcoes.preencheVazio(exa_alternativo,4,Funcoes.DIREITA));
				else{
					this.fireExcecaoEncontrada(String.format("Exame %s sem o alternativo configurado ", exa.getNomeExame()));
				}
			}
			worklist.append(getChecksumMod256(worklist.toString()));
			worklist.append(getMsgEnd()); // Appending EOT

			Mensagem m = new Mensagem(worklist.toString(),fil_codigo, int_codigo, req_codigo, rec_codigo, mco_codigo, exames);
			frames.add(m);
			
			setTX(EQUIP_TIMEOUT);
			tx_counter = 0;
			if (exa_lista != null) {
				for (ExameMaterial e : exa_lista) {
					/*
					 * Mapa de curva sempre enviar o código pai e alterar a situação do pai e do filho
					 */
					if (!Funcoes.textoVazio(rec_tuboPai)&&curva&&!examesFilho.isEmpty()){
						for(String exame : examesFilho){
							int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_tuboPai, exame, mco_codigo);
							BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), exame, mco_codigo,
									rec_tuboPai, situacao < 2 ? 1 : 3);
						}
						int situacao = this.getExameSituacao(st, fil_codigo, int_codigo,
								req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
						if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_tuboPai)) {
							
							atualizarSituacaoExame(st,
									fil_codigo, req_codigo, rec_tuboPai, e.getNomeExame(), e.getCodigoMaterial(),
									int_codigo, null, situacao < 2 ? 1 : 3);
						}
						continue;
					}
					/*
					 * Ao enviar mapa todos os filhos devem ser atualizados junto com o pai
					 */
					if( !examesFilho.isEmpty()){
						int situacao = this.getExameSituacao(st, fil_codigo, int_codigo,
								req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
						atualizarSituacaoExame(st,
								fil_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial(),
								int_codigo, rackposition, situacao < 2 ? 1 : 3);
						BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo, situacao < 2 ? 1 : 3);
						continue;
					}
					
					int situacao = this.getExameSituacao(st, fil_codigo, int_codigo,
							req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo);
					atualizarSituacaoExame(st,fil_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial(),
							int_codigo,rackposition, situacao < 2 ? 1 : 3);
				}
				Conexao.arquivaSQL();
				fireMensagemEnviada("Exame(s) "+(acao.equals(ACAO_CANCELAR)?"excluido(s)":"enviado(s)")+" com sucesso para "+pac_nome,0,10000);
			}
			Conexao.fecharStatement(st);
			/*
			 * Envia mensagem <STX> para o interfaceamento
			 */
			getPortaCOM().write(String.valueOf((char)0x02));
			
			return "Enviando requisição de "+pac_nome;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	protected void requisitarResultado() {
		try {
			if(isRX()||isTX())
				return;

			TelaBuscaResultado telaBuscaResultado = new TelaBuscaResultado(getAba(ABA_PENDENTES));
			telaBuscaResultado.setVisible(true);

			if (telaBuscaResultado.isOk())
				buscarResultados(telaBuscaResultado.getTipoSolicitacao());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null,"Erro  - " + e.getMessage(), e.getStackTrace());
		}
	}

	private void buscarResultados(String tipoSolicitacao) throws IOException{
		frames.clear();
		solicitadoResultado = true;
		frames.add(new Mensagem(tipoSolicitacao+'\u0004'));
		getPortaCOM().clearInputString();
		getPortaCOM().write(String.valueOf((char)0x02));
	}

	public void addRequisicaoLote(String requisicao, String tubo, String exames, String int_codigo, String mco_codigo) {
		try {
			String codigo = new StringBuilder(requisicao).append(StringUtil.preencheString(tubo,
					ParametrosGerais.getDigitosTuboTubo(), '0', 1))
					.toString();
			String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
			String rec_codigo = tubo;

			String emi_material = "S";

			String [] temp = exames.split(" ", 0);

			ArrayList<ExameMaterial> exa_lista = new ArrayList<ExameMaterial>();
			int i = -1;
			for (String t : temp) {
				ExameMaterial exa = new ExameMaterial(t,
						new Integer(mco_codigo));

				ExameMaterial[] exas = null;
				if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa.getString(), mco_codigo))
					exas = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa.getString(), mco_codigo);
				else
					exas = new ExameMaterial[] { new ExameMaterial(
							exa.getString(), Integer.parseInt(mco_codigo)) };

				for (ExameMaterial e : exas)
					if (!exa_lista.contains(e))
						exa_lista.add(e);
			}

			if (!Funcoes.textoVazio(exa_lista.get(0).getNomeExame())) {
				String mat = BDUtil.getExmEquipamentoMaterial(fil_codigo,
						exa_lista.get(0).getNomeExame(), mco_codigo, int_codigo);
				if (!Funcoes.textoVazio(mat))
					emi_material = mat;
			}

			String clone = "N";
			StringBuilder worklist  = new StringBuilder(Funcoes.preencheZero(codigo.toString(), 15)).append("T")
					.append(emi_material).append(clone).append("00");

			worklist.append(StringUtil.preencheString(Integer.toString(exa_lista.size()), 2, '0', 1));

			for (ExameMaterial exa : exa_lista) {
				String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(),
						mco_codigo, int_codigo);
				worklist.append(Funcoes.preencheVazio(exa_alternativo, 4,Funcoes.DIREITA));
			}


			worklist.append(getChecksumMod256(worklist.toString()));
			worklist.append(getMsgEnd()); // End of Transmission

			frames.add(new Mensagem(String.valueOf((char)0x02)));
			frames.add(new Mensagem(worklist.toString(),fil_codigo, int_codigo, req_codigo, rec_codigo, mco_codigo, exames));

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
		}
	}

	public void stopTimerResultado(){
		this.timerResultados.stop();
	}

	public void restarTimerResultado(){
		this.timerResultados.restart();
		if(!timerResultados.isRunning())
			timerResultados.start();
	}

	public void enviarLote() throws IOException {
		setTX(EQUIP_TIMEOUT);
		tx_counter = 0;
		Mensagem m =frames.remove(0);
		if(!m.isHandShake()){
			fil_codigo = m.getFil_codigo();
			int_codigo = m.getInt_codigo();
			req_codigo = m.getReq_codigo();
			rec_codigo = m.getRec_codigo();
			mco_codigo = m.getMco_codigo();
			pac_exames= m.getPac_exames();
			acao = "N";
		}
		this.getPortaCOM().write(m.getMensagem());
	}

	/**
	 * Método para validar e gravar os resultados recebidos.
	 * 
	 * @param message os exames recebidos
	 * 
	 * @return String
	 */
	@Override
	public String parse(final String message) {

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			if (validaMsg(message)) {
				int digTubo = ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo();
				ultimaRequisicao = message.substring(15-digTubo, 15);
				String req_codigo = ultimaRequisicao;

				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				try{
					Long.parseLong(req_codigo);
				}catch(Exception ex){
					StringBuilder msg = new StringBuilder();
					msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
					msg.append(req_codigo);
					//notificar o erro.
					this.fireExcecaoEncontrada(msg.toString());
					return "";
				}

				Map<String,String> resultados = parseResultados(message);

				for(String emi_alternativo:resultados.keySet()){

					String resultado = resultados.get(emi_alternativo);
					String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

					if(Funcoes.textoVazio(int_codigo)){
						this.fireExcecaoEncontrada("Interfaceamento do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
						continue;
					}
					
					ExameMaterial exame = this.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
					if(exame==null){
						this.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
						continue;
					}

					Map<String, Object> dados =  new HashMap<String,Object>();
					
					int sit = -1;
					if(BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial())){
						ExameMaterial [] examesPais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
						for(ExameMaterial examePai : examesPais){
							sit = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, examePai.getNomeExame(), examePai.getCodigoMaterial(), rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
						}
					}else{
						sit = this.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
					}
						
					if (sit == 2 || sit == 7)
						continue;
					
					String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";

					dados.put(campo, resultado.replaceAll("\\.", ","));

					atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo,
							dados);
				}
			}
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, String.format(
					"Erro ao inserir resultados recebidos ao banco de dados %s\n",
					ultimaRequisicao) +ex.getMessage(), ex.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex2) {
				ErrorLogger.mostraMensagem(null, ex2.getMessage(), ex2.getStackTrace());
				return String.format("Erro ao inserir resultados recebidos ao banco de dados %s",
						ultimaRequisicao);
			}
			return String.format("Erro ao inserir resultados recebidos ao banco de dados %s",
					ultimaRequisicao);
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}
	
	protected Map<String,String> parseResultados(final String message){
		Map<String,String> resultados = new HashMap<String, String>();
		String frame = message.substring(17,20);
		int tam_msg = Integer.parseInt(frame);
		String msg = message.substring(20, message.length()-4);
		
		if(msg.length()%11==0){
			
			int posI = 0;
			int posF = 11;
			
			// cada resultado ocupa 11 caracteres: 4 do código alternativo e 7 do valor
			while(posI<msg.length()){
				String tmp = msg.substring(posI, posF);
				String alternativo = tmp.substring(0,4).trim();
				String resultado = tmp.substring(4);
				resultados.put(alternativo, resultado);
				
				posI = posF;
				posF+=11;
			}
		}
		
		return resultados;
	}

	/**
	 * Válida check-sum do resultado recebido
	 * 
	 * @param message Resultado recebido.
	 * 
	 * @return boolean
	 */
	protected boolean validaMsg(final String message) {
		final String checkSum = Funcoes.preencheZero(message.substring(message.length()-4, message.length()-1), 3);
		final String msg = message.substring(0, message.length()-4);
		final String calcCheckSum = getChecksumMod256(msg);
		boolean ret = calcCheckSum.equals(checkSum);
		if (!ret) {
			this.fireExcecaoEncontrada(String.format("Erro de comunicação Check Sum recebido (%s) diferente do calculado (%s)", checkSum, calcCheckSum));
			System.out.println(message);
		}
		return ret;
	}

	
	public void encerrarTransmissao() throws Exception {
		if (tx_counter < MAX_TENTATIVAS) {
			Statement st = Conexao.getStatement();
			for (String exame:this.pac_exames.split(" ")) {
				String int_codigo = this.int_codigo;
				if(int_codigo==null)
					int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
				int sitAtual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
						exame, mco_codigo, rec_codigo);

				int novaSit = (sitAtual < 2) ? 1 : 3;
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo,
						int_codigo, null, novaSit);
			}
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st);
			fireAtualizarTabela();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
			if (this.acao.equals("N"))
				firePacienteEnviado(this.req_codigo, this.pac_nome, this.pac_sexo, this.req_idade,
						this.req_data, this.req_hora, this.pac_exames);
		}
		
		interromperTimer();
		getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		setIdle();
		fireAtualizarTabela(0);
	}

	protected void aguardarProximoFrame() throws Exception {
		setRX(EQUIP_TIMEOUT);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}

	public void caracterNaoEsperado() throws Exception {
		String mensagem = "comando desconhecido";
		if(ultimoFrame!=null &&  ultimoFrame.getMensagem().startsWith("N")){
			
			String errorCode = ultimoFrame.getMensagem().substring(1);
			if(Funcoes.isNumeric(errorCode)){
				int erro = Integer.parseInt(errorCode);
				switch(erro){
				case 0x02: mensagem="erro de sintaxe";break;
				case 0x03: mensagem="teste não localizado no equipamento";break;
				case 0x04: mensagem="nenhum teste localizado no protocolo";break;
				case 0x05: mensagem="parâmetros incorretos";break;
				case 0x06: mensagem="worklist cheia";break;
				case 0x07: mensagem="paciente desconhecido";break;
				case 0x08: mensagem="'standardization' em progresso";break;
				case 0x09: mensagem="processando paciente";break;
				case 0x0C: mensagem="posição não localizada";break;
				default:   mensagem="repetição não permitida";break;
				}
			}
			
			fireMensagemEnviada("Erro ao enviar ("+mensagem+")...", 0, 10000);
			encerrarTransmissao();
		}
	}

	protected void tratarAcknowledge() throws Exception {
		if (this.isTX() || this.frames.size() > 0) {
			enviarProximoFrame();
		} else {
			caracterNaoEsperado();
		}

	}

	protected void tratarStx() throws Exception {
		this.getPortaCOM().write(String.valueOf((char)0x06));
	}

	@Override
	public void handShakeCharReceived(char c) {
		try {
			switch (c) {
			case (char) 0x02:
				this.tratarStx();
				break;
			case (char) 0x06:
				this.tratarAcknowledge();
				break;
			case (char) 0x15://NAK
				this.tratarNak();
				break;
			default:
				this.caracterNaoEsperado();
				break;
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			this.fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
			setIdle();
		}
	}

	private void tratarNak() {
		if(this.solicitadoResultado){
			this.solicitadoResultado = false;//no more frame or don't have
			this.frames.clear();
		}
	}

	@Override
	public void dataChanged() {
		try {
			String message = getPortaCOM().getInputString();

			if (!message.equals("")) {

				String resultado = "";
				if (isTX()) {
					//Foi recebido um comando do equipamento:
					if ((message.length() == 2) && message.charAt(0) == 'N') {
						this.envioRecusado(message);
						this.getPortaCOM().clearInputString();
					}
				}

				if ((message.length() == 1) && message.equals(String.valueOf((char) 0x02))) {
					this.getPortaCOM().clearInputString();
					this.tratarStx();
					return;
				}

				if ((message.length() == 1) && message.equalsIgnoreCase(String.valueOf((char)0x06))) {
					this.getPortaCOM().clearInputString();
					this.tratarAcknowledge();
					return;
				}

				if ((message.length() == 3) && message.startsWith("Y") && message.endsWith(String.valueOf((char) 0x02))) {
					message = message.substring(0, 2);
					this.getPortaCOM().clearInputString();
				}

				if ((message.length() == 2) && message.startsWith("Y")) {
					encerrarTransmissao();
					if (frames.size() > 0) {
						this.enviarProximoFrame();
					}
				}

				if (!Funcoes.textoVazio(message) && message.length()>15 && message.endsWith(String.valueOf((char)0x04))) {
					resultado = message;
					this.addListaRecebimento(resultado);
					this.restartThreadRecebimento();
				}

				if (isRX()) {
					aguardarProximoFrame();
				}

			} else {
				if (isRX()) {
					aguardarProximoFrame();
				}
			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			this.fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}

	protected void envioRecusado(String message){
		//Codigo de erro
		Integer errorCode = (int)message.charAt(1);
		if(msgErros.containsKey(errorCode)){
			this.fireExcecaoEncontrada(String.format("Aparelho recusou o envio (%s - %s)", String.valueOf(errorCode), msgErros.get(errorCode)));
		}else{
			this.fireExcecaoEncontrada(String.format("Aparelho recusou o envio (Erro desconhecido)", String.valueOf(errorCode), msgErros.get(errorCode)));
		}
	}

	protected void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		this.restartThreadRecebimento();
	}

	protected void restartThreadRecebimento() {
		if (threadRecebimento != null && !threadRecebimento.isInterrupted()
				&& threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())
			return;

		if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			threadRecebimento = new ThreadRecebimento();
			threadRecebimento.addListaRecebimentos(lista);
		}
		if (threadRecebimento != null) {
			threadRecebimento.start();
		}
	}

	class ThreadRecebimento extends Thread {

		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;

		public synchronized ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public synchronized void addListaRecebimento(String message) {
			listaRecebimento.add(message);
		}

		public synchronized void addListaRecebimentos(ArrayList<String> messages) {
			listaRecebimento.addAll(messages);
		}

		private synchronized boolean isEncerrada() {
			return encerrada;
		}

		private synchronized String proximaMensagem() {
			if (listaRecebimento.isEmpty()) {
				encerrada = true;
				return null;
			}
			return listaRecebimento.remove(0);
		}

		@Override
		public void run() {
			try {
				String message;
				while ((message = proximaMensagem()) != null) {
					String resultado = InterfaceListener.this.parse(message);
					if (resultado != null)
						InterfaceListener.this.fireMensagemEnviada(resultado, 0, 10000);
					sleep(450);
				}
				fireAtualizarTabela();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		try {
			if (isTX()) {
				limpaDadosRequisicao();
				setPausa(5000);
				fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
				setIdle();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			limpaDadosRequisicao();
			setIdle();
		}
	}

	@Override
	protected void encerrar() {
		super.encerrar();
		if (this.timerResultados != null)
			this.timerResultados.stop();
	}

	protected void enviarProximoFrame() throws IOException {
		if (frames.size() > 0) {

			this.ultimoFrame = frames.remove(0);
			if(!ultimoFrame.isHandShake()){
				fil_codigo = ultimoFrame.getFil_codigo();
				int_codigo = ultimoFrame.getInt_codigo();
				req_codigo = ultimoFrame.getReq_codigo();
				rec_codigo = ultimoFrame.getRec_codigo();
				mco_codigo = ultimoFrame.getMco_codigo();
				pac_exames = ultimoFrame.getPac_exames();
				acao = "N";
			}
			this.getPortaCOM().write(ultimoFrame.getMensagem());
			if(this.solicitadoResultado)
				this.solicitadoResultado=false;
		}
	}

	@Override
	public void teste(){	
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_OPTION, JOptionPane.ERROR_MESSAGE, null,new String[]{"ACK","Resultado","EOT","NAK","ENQ"}, null );
		if(op==0)
			this.handShakeCharReceived((char)0x06);
		else if(op==1)
			resultado();
		else if(op==2)
			handShakeCharReceived((char)0x04);
		else if(op==3)
			handShakeCharReceived((char)0x15);
		else if(op==4)
			handShakeCharReceived((char)0x05);
	}

	private void resultado() {

	}

	/**
	 * Calcula o checksum como a soma dos bytes módulo 256
	 * 
	 * @param s texto para calcular o checksum
	 * @return String decimal com 3 dígitos do resultado do checksum
	 */
	protected String getChecksumMod256(String s){
		int checksum;
		int sum = 0;

		for (int i = 0; i < s.length(); i++){
			sum += (byte)s.charAt(i);
		}

		checksum = (sum) % 256;

		return Funcoes.preencheZero(checksum, 3);
	}


	private class TelaBuscaResultado extends JDialog implements ActionListener{

		private String tipoSolicitacao;

		private boolean ok = false;
		private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		private JPanel panelCentro = new JPanel(new GridBagLayout());
		private JButton buttonOk = ComponenteFactory.novoJButton("OK", this);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", this);
		private JComboBox comboRelatorio = ComponenteFactory.novoJComboBox(new String[]{"Próximo relatório","Último relatório","Primeiro relatório"});

		public TelaBuscaResultado(JPanel pai) {
			super();
			this.setTitle("Solicitar Resultado");
			this.setLayout(new BorderLayout());
			this.setLocationRelativeTo(pai);
			this.setModal(true);

			buttonOk.setMnemonic('K');
			buttonCancelar.setMnemonic('C');


			panelBotoes.add(buttonOk);
			panelBotoes.add(buttonCancelar);
			comboRelatorio.setPreferredSize(new Dimension(200,20));
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(1, 1, 1, 1);
			c.gridx = 0;
			c.gridy = 0;
			panelCentro.add(new JLabel("Tipo solicitação:"), c);
			c.gridx = 1;
			c.gridy = 0;
			panelCentro.add(comboRelatorio,c);
			c.gridx = 2;
			c.gridy = 0;

			this.add(panelCentro,BorderLayout.CENTER);
			this.add(panelBotoes,BorderLayout.SOUTH);
			Funcoes.montaEnter(panelCentro);
			Funcoes.montaEnter(panelBotoes);
			this.pack();
		}

		public String getTipoSolicitacao() {
			return tipoSolicitacao;
		}

		public boolean isOk(){
			return ok;
		}


		@Override
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();

			if(o==buttonOk){
				if(comboRelatorio.getSelectedIndex()==0)
					tipoSolicitacao = "R";
				else if(comboRelatorio.getSelectedIndex()==1)
					tipoSolicitacao = "L";
				else if(comboRelatorio.getSelectedIndex()==2)
					tipoSolicitacao = "A";
				ok=true;
			} else if(o==buttonCancelar){

				ok=false;
			}

			this.setVisible(false);
		}

	}

	public void setCurva(boolean curva) {
		this.curva = curva;
	}
}
