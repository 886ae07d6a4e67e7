package evtevex.laboratorio.interfaceamento.interfaces.immulite1k;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Listener customizado para a interface Immulite 1000.
 * Usado para responder ao host query do equipamento.
 */
public class InterfaceListener extends InterfaceASTMListener {

  protected String host_fil_codigo = null;
  protected String host_req_codigo = null;
  protected String host_rec_codigo = null;
  protected boolean hostQuery = false;
  protected boolean hostQueryVazio = false;
  private InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();


  /**
   * Construtor padrao.
   */
  public InterfaceListener() {

    RecordParser record = new RecordParser();

    record.setInterfaceASTMListener(this);
    super.setASTMRecordParser(record);
    INSTRUMENT_NAME = "IMMULITE";

    final ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
    this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
  }

  @Override
  public String getErroTraduzido(String erro) {
    
    return erro;
  }

  @Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
	                                String rackposition, String prioridade, String fil_codigo,
	                                String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
	                                String pac_exames, String acao) {

		try {

			// Limpa estruturas a cada envio de requisicao.
			tx_list.clear();
			rx_list.clear();

			// Passa para as variaves locais os valores de parametros.
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade; // Idade ignorada.
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;

			// Variaveis para o caso da curva
			this.curva = false;
			this.rec_tuboPai = "";
      this.examesFilho = new LinkedList<String>();

			Statement st = Conexao.getStatement();

			ExameMaterial[] alternativos = null;
			ExameMaterial[] listaCurva = null;

			Map<String, List<ExameMaterial>> alternativosCurva = null;

			final PortaCOM porta = (PortaCOM) this.getPortaCOM();
			final String databits = String.valueOf(porta.getDataBits());
			String parity = String.valueOf(porta.getParity());
			final String stop = String.valueOf(porta.getStopBits());

			final String control = new StringBuilder(databits).
														append(parity.equals("0")?"N":parity).
														append(stop).
														toString();

			// Define tamanho do nome do paciente.
			String short_name = StringUtil.removerAcentos(pac_nome);
			if(short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			final StringBuilder codigo  = new StringBuilder(fil_codigo).append(req_codigo);
			final StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);

			// Aqui so estao os exames sem o Filho
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			final String exame = exa_lista[0].toString();

			// pega a lista de exames curva
			final List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();

      // Testa o exames que entraram
      exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

			String tipo_amostra = "";
      if (exa_lista!=null) {

        // Verifica se algum exame foi desmembrado.
        exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

        // Busca tipo de amostra.
        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
        if (Funcoes.textoVazio(tipo_amostra)) {

          tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
        }

        // Busca exames alternativos.
        alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
        alternativos = ExamesUtil.removeDuplicados(alternativos);
      }

			if(!exa_listaCurva.isEmpty()) {

				// Curva muda totalmente a logica de envio, pois ele vai usar dois ids para o mesmo material.
				// O mco_codigo continua o mesmo em todos, mas o rec_codigo vai ser diferente.

				// Os numeros das amostras tem que ser os mesmo para interfaces diferentes.
				// Se houver mais do que um exame curva, pegar o tubo do primeiro que esteja desmembrado como PAI.
				// Se nao estiver usar o mesmo numero recebido.

        final List<String> exameCurva = new ArrayList<String>();

        for (ExameMaterial exameMaterial : exa_listaCurva) {

          exameCurva.add(exameMaterial.getNomeExame());
        }

				if(Funcoes.textoVazio(this.rec_tuboPai)){
					this.rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);

          if (!this.configuracao.getModoHostQuery() && Funcoes.textoVazio(this.rec_tuboPai)) {
            // Garante que so tera um tubo PAI.
            BDUtil.getExameDesmembradoTubos(fil_codigo,req_codigo, rec_codigo, this.pac_exames.trim(), mco_codigo, int_codigo);
            this.rec_tuboPai = rec_codigo;
          }
				}

				if (Funcoes.textoVazio(tipo_amostra)) {
					tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
				}

				listaCurva 			  = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
				listaCurva 			  = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
				alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, this.rec_tuboPai, this.hostQuery, this.examesFilho);
			}
			Conexao.fecharStatement(st);

			if(Funcoes.textoVazio(tipo_amostra)) {
        if (exa_lista!=null) {

          for (ExameMaterial ex : exa_lista) {

            tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);

            if(!Funcoes.textoVazio(tipo_amostra)){

              break;
            }
          }
        }

        if(Funcoes.textoVazio(tipo_amostra)) {

          for (String exFilho : this.examesFilho) {

            tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);

            if(!Funcoes.textoVazio(tipo_amostra)){

              break;
            }
          }
        }
      }
      
      ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
			if (alternativos != null) {
  			for(ExameMaterial e : alternativos) {
  				if(!temporario.contains(e)){
  					temporario.add(e);
  				}
  			}
  			alternativos = new ExameMaterial[temporario.size()];
  			for(int i=0; i<temporario.size(); i++) {
  				alternativos[i] = temporario.get(i);
  			}
			}
			
			// Montagem dos registros para envio e preenchimento da lista.
			// *** Header Record.
			String nome = null;
			String sobrenome = short_name;

			tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
															HOST_SYSTEM_VERSION, control,
															INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

			// *** Patient Record.
			final String patient_id = req_codigo;
			final String laboratory_pid = null;
			tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));

			// *** Order Record.
			int seq = 0;
			if(alternativos != null) {
        
        tx_list.add(ASTMStandard.getDefaultOrderRecord(++seq,
                                                       codigo.toString(),
                                                       alternativos,
                                                       null, null,
                                                       "R",
                                                       acao,
                                                       tipo_amostra,
                                                       "O"));
      }

			// *** Order Record para a curva (pode ser varios)
			if (alternativosCurva != null && alternativosCurva.size() > 0) {

        final String cod = sample_id.toString();

        this.curva = true;

        for (String key : alternativosCurva.keySet()) {

          sample_id.setLength(0);
          sample_id.append(cod);

          final String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());

          tx_list.add(ASTMStandard.getDefaultOrderRecord(++seq,
                                                         sample_id.append(tubo).toString(),
                                                         alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]),
                                                         null, null,
                                                         "R",
                                                         acao,
                                                         tipo_amostra,
                                                         "O"));
        }
      }

			// *** Termination Record.
			tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));

			// Monta quadros para transmissao e com auxilio do timer comeca envio ao equipamento.
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			this.getPortaCOM().write(String.valueOf('\u0005'));

			return "Enviando requisi\u00e7\u00e3o de " + pac_nome;
		} catch(Exception e) {

      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

			try {
				Conexao.anulaSQL();
			} catch(SQLException ex) {

        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {

    String tmp = starting_range;

    try {
      tmp = tmp.substring(1);

      if (tmp.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
        return;
      }

      this.host_fil_codigo = tmp.substring(0, ParametrosGerais.getDigitosTuboFilial());
      tmp = tmp.substring(ParametrosGerais.getDigitosTuboFilial());
      this.host_req_codigo = tmp.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
      this.host_rec_codigo = tmp.substring(ParametrosGerais.getDigitosTuboRequisicao());
      this.hostQuery = true;
      this.hostQueryVazio = false;
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Immulite2k: Host Query Response");
    }
	}

  /**
   * Ao final da transmissao, responde o host query pendente.
   */
  @Override
  protected void tratarEndOfTX() throws Exception {

    super.tratarEndOfTX();

    if (this.hostQuery) {
      responseHostQuery();
    }

  }

  public void responseHostQuery() {

    try {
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
      String pac_exames = null;
      String acao = "A";

      // Procura na Pendentes.
      Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);

      PanelAbaAbstrata aba = equipamento.getTab(0);

      if (req != null) {
        // Leh os exames da aba de Pendentes.
        PanelAbaAbstrata abaExames = aba;
        pac_exames = (String) req[aba.getColIndice("Exame")];
      }

      // Se nao tem exame para transmitir da Pendentes verifica os Prontos.
      if (req == null) {
        // Procura na Prontos.
        req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
        aba = equipamento.getTab(1);



        if (req != null) {
          pac_exames = "";
          // Se tem exame para transmitir da Prontos verifica nomes de exames se tiver mais repeticoes.
          List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
          for (Object[] r : reqs) {
            // Leh os exames da aba de Prontos.
            PanelAbaAbstrata abaRegistro = aba;
            pac_exames += ((String) r[aba.getColIndice("Exame")])+" ";
          }
          pac_exames = pac_exames.trim();
        }
      }

      // Se nao tem exame para transmitir da Prontos verifica os Nao Enviados.
      if (req == null) {
        // Procura na Nao Enviados.
        req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

        if (req != null) {
          // Se tem exame para transmitir da Nao Enviados verifica nomes de exames se tiver mais repeticoes.
          aba = equipamento.getTab(2);
        
          if (req != null) {
            pac_exames = "";
            List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
            for (Object[] r : reqs) {
              // Leh os exames da aba de Nao Enviados.
              PanelAbaAbstrata abaRegistro = aba;
              pac_exames += ((String) r[aba.getColIndice("Exame")])+" ";
            }
            pac_exames = pac_exames.trim();
          }
        }
      }

      if (req != null) {

        pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
        pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
        data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
        hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
        rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
        int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
        mco_codigo = aba.getColIndice("C\u00f3d. Mat.") >= 0 ? (String) req[aba.getColIndice("C\u00f3d. Mat.")] : null;

        // Aciona o metodo que devolve a requisicao.
        this.hostQueryVazio = false;
        enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo,
                         req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
      } else {

        this.hostQueryVazio = true;
        enviarRequisicaoSemExame(fil_codigo, req_codigo);
      }
      this.hostQuery = false;
      this.host_fil_codigo = null;
      this.host_req_codigo = null;
      this.host_rec_codigo = null;
      
    } catch (Exception e) {

      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Immulite1k: Host Query Response");
    }
  }

  private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {

    try {
      if (this.tx_list == null) {
        this.tx_list = new MemoryList<>();
      }

      if (this.rx_list == null) {
        this.rx_list = new MemoryList<>();
      }

      this.tx_list.clear();

      this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
      if (this.tx_list.size() < 0) {
        throw new Exception("N\u00e3o foi poss\u00edvel montar o cabe\u00e7alho de envio");
      }

      String nome = BDUtil.getNomePaciente(fil_codigo, req_codigo);

      this.tx_list.add(ASTMStandard.getDefaultPatientRecord(1, req_codigo, null, nome, null, this.pac_sexo));
      if (this.tx_list.size() < 0) {
        throw new Exception("N\u00e3o foi poss\u00edvel  montar o registro do paciente");
      }

      this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
      if (this.tx_list.size() < 0) {
        throw new Exception("N\u00e3o foi poss\u00edvel montar o rodap\u00e9 de envio");
      }

      this.tx_list = makeFrames(this.tx_list);
      this.tx_list.resetUltimoLido();

      setTX(TIME_TX);
      this.tx_counter = 0;
      getPortaCOM().write(String.valueOf('\u0005'));

    } catch(Exception e) {

      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisi\u00e7\u00e3o");
      try {
        Conexao.anulaSQL();
      } catch (SQLException ex) {

        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exce\u00e7\u00e3o em envio de requisi\u00e7\u00e3o");
      }
    }
  }

  @Override
  protected void encerrarTransmissao() throws Exception {

    if (!this.hostQueryVazio) {
      super.encerrarTransmissao();
    } else {
      interromperTimer();
      getPortaCOM().write(String.valueOf('\u0004'));     // Fim de transmissao.
      getPortaCOM().clearInputString();

      setIdle();                          // Recomeca do zero.
    }

    this.hostQueryVazio = false;
  }

} // final da classe InterfaceListener.
