/*
 * Holds one interfacing setup: the protocol, optional filters, one transport (serial port
 * settings, socket address and ports, ODBC sources, or export/import directories and commands) and
 * the equipment tied to it. The setup is read from and written back to the same tagged XML text.
 * loadConfiguracoes splits a document into "interfaceamento" blocks and fills one object per block
 * through carregarXML, and getXML writes the same tags back. load(int) then builds and opens a
 * port object from those fields and keeps it in portaCOM, so the fields must be filled before load
 * is called.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.FlowController;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaFILE;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocket;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServerDouble;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServerTriplex;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketSingle;
import evtevex.service.cadastro.exame.InterfaceService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.util.ArrayList;

public class ConfiguracaoSerial
{
	private ProtocoloInterface protocolo;
	private String porta;
	private String descricao;
	private Integer velocidade;
	private Integer dataBits;
	private Integer stopBits;
	private Integer paridade;
	private Integer fluxo;
	private ArrayList<EquipamentoFilial> equipamentos;
	/**
	 * Assigned by load or setPortaCOM; load resets it to null when opening throws, and callers
	 * reach the opened port through getPortaCOM.
	 */
	private AbstractPort portaCOM;
	private AbstractInterfaceamentoListener interfaceamentoListener;
	private FlowController fluxoController;

	// Exportacao
	private String diretorioExportacao;
	private String diretorioImportacao;
	private String comandoExportacao;
	private String comandoImportacao;
	private String variaveisConfiguracao;

	/**
	 * Socket ports are stored as text and turned into numbers only in load, so a non-numeric value
	 * fails there, not while parsing.
	 */
	private String portaSocketOutput;
	private String portaSocketInput;
	private String portaSocketInputTriplex;
	private String enderecoSocket;

	/**
	 * These stay null until carregarXML finds a non-empty tag or a setter assigns them; getXML
	 * skips null or empty arrays.
	 */
	private String filtroColetas[], filtroDestinos[], filtroSituacoesReq[];
	private String fonteOdbcWorklist, fonteOdbcResultados;

	public ConfiguracaoSerial()
	{
		this.equipamentos = new ArrayList<>();
	}

	/**
	 * Returns an empty list for empty input. Any exception in any block discards every block
	 * already parsed, because the catch returns a fresh empty list.
	 */
	public static ArrayList<ConfiguracaoSerial> loadConfiguracoes(String xml)
	{
		try
		{
			ArrayList<ConfiguracaoSerial> configuracoes = new ArrayList<>();
			if (Funcoes.textoVazio(xml))
				return configuracoes;
			String interfaceamentos[] = StringUtil.getValores(xml, "interfaceamento");
			for (String s : interfaceamentos)
			{
				ConfiguracaoSerial c = new ConfiguracaoSerial();
				c.carregarXML(s);
				// Blocks without equipment are dropped. For example, two blocks where only one
				// lists an "equipamento" give a list of one.
				if (c.equipamentos.size() > 0)
					configuracoes.add(c);
			}
			return configuracoes;
		} catch (Exception e)
		{
			return new ArrayList<>();
		}
	}

	public void addEquipamento(EquipamentoFilial c)
	{
		this.equipamentos.add(c);
	}

	public ArrayList<EquipamentoFilial> getEquipamentos()
	{
		return this.equipamentos;
	}

	public String getPorta()
	{
		return this.porta;
	}

	public void setPorta(String porta)
	{
		this.porta = porta;
	}

	public String getPortaSocketOutput()
	{
		return portaSocketOutput;
	}

	public void setPortaSocketOutput(String portaSocketOutput)
	{
		this.portaSocketOutput = portaSocketOutput;
	}

	public String getEnderecoSocket()
	{
		return enderecoSocket;
	}

	public void setEnderecoSocket(String enderecoSocket)
	{
		this.enderecoSocket = enderecoSocket;
	}

	public String getPortaSocketInput()
	{
		return portaSocketInput;
	}

	public void setPortaSocketInput(String portaSocketInput)
	{
		this.portaSocketInput = portaSocketInput;
	}

	public String getPortaSocketInputTriplex()
	{
		return portaSocketInputTriplex;
	}

	public void setPortaSocketInputTriplex(String portaSocketInputTriplex)
	{
		this.portaSocketInputTriplex = portaSocketInputTriplex;
	}

	public ProtocoloInterface getProtocolo()
	{
		return this.protocolo;
	}

	public void setProtocolo(ProtocoloInterface protocolo)
	{
		this.protocolo = protocolo;
	}

	public String getDescricao()
	{
		return this.descricao;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	@Override
	public String toString()
	{
		return getDescricao();
	}

	public Integer getDataBits()
	{
		return dataBits;
	}

	public void setDataBits(Integer dataBits)
	{
		this.dataBits = dataBits;
	}

	public Integer getFluxo()
	{
		return fluxo;
	}

	public void setFluxo(Integer fluxo)
	{
		this.fluxo = fluxo;
	}

	public Integer getParidade()
	{
		return paridade;
	}

	public void setParidade(Integer paridade)
	{
		this.paridade = paridade;
	}

	public Integer getStopBits()
	{
		return stopBits;
	}

	public void setStopBits(Integer stopBits)
	{
		this.stopBits = stopBits;
	}

	public Integer getVelocidade()
	{
		return velocidade;
	}

	public void setVelocidade(Integer velocidade)
	{
		this.velocidade = velocidade;
	}

	public String getDiretorioExportacao()
	{
		return this.diretorioExportacao;
	}

	public void setDiretorioExportacao(String diretorio)
	{
		this.diretorioExportacao = diretorio;
	}

	public String getDiretorioImportacao()
	{
		return diretorioImportacao;
	}

	public void setDiretorioImportacao(String diretorioImportacao)
	{
		this.diretorioImportacao = diretorioImportacao;
	}

	public String getComandoExportacao()
	{
		return this.comandoExportacao;
	}

	public void setComandoExportacao(String comando)
	{
		this.comandoExportacao = comando;
	}

	public String getComandoImportacao()
	{
		return this.comandoImportacao;
	}

	public void setComandoImportacao(String comando)
	{
		this.comandoImportacao = comando;
	}

	public String getVariaveisConfiguracao()
	{
		return this.variaveisConfiguracao;
	}

	public void setVariaveisConfiguracao(String variaveis)
	{
		this.variaveisConfiguracao = variaveis;
	}

	/**
	 * Needs a non-null protocol. When porta is set, all five serial integers must also be set,
	 * since they are unboxed. If the builder throws, it prints the trace and returns an empty
	 * string.
	 */
	public String getXML()
	{
		try
		{
			XMLStringBuilder xml = new XMLStringBuilder();

			xml.abrir("interfaceamento");
			xml.escrever("descricao", getDescricao());

			xml.abrir("protocolo");
			xml.escrever("protocolo_descricao", getProtocolo().getDescricao());
			xml.escrever("protocolo_classe", getProtocolo().getClasse());
			xml.fechar("protocolo");

			xml.abrir("filtro");
			// Arrays are joined with commas to match split(",") in carregarXML; {"1","5"} becomes
			// "1,5". Empty arrays are omitted, so reloading leaves them null.
			if (filtroColetas != null && filtroColetas.length > 0)
				xml.escrever("coleta", StringUtil.implode(filtroColetas, ","));
			if (filtroDestinos != null && filtroDestinos.length > 0)
				xml.escrever("destino", StringUtil.implode(filtroDestinos, ","));
			if (filtroSituacoesReq != null && filtroSituacoesReq.length > 0)
				xml.escrever("situacaoRequisicao", StringUtil.implode(filtroSituacoesReq, ","));
			xml.fechar("filtro");

			// Only one transport section is written, chosen in this order: serial port name, then
			// socket address, then ODBC worklist source, and otherwise the file section. A setup
			// with both porta and a socket address therefore loses its socket data on output.
			if (!Funcoes.textoVazio(getPorta()))
			{
				xml.abrir("porta");

				xml.escrever("endereco", getPorta());
				xml.escrever("velocidade", Integer.toString(getVelocidade()));
				xml.escrever("dataBits", Integer.toString(getDataBits()));
				xml.escrever("stopBits", Integer.toString(getStopBits()));
				xml.escrever("paridade", Integer.toString(getParidade()));
				xml.escrever("fluxo", Integer.toString(getFluxo()));

				xml.fechar("porta");
			}
			else if (!Funcoes.textoVazio(getEnderecoSocket()))
			{
				xml.abrir("socket");
				xml.escrever("endereco", getEnderecoSocket());
				xml.escrever("portaInput", getPortaSocketInput());
				xml.escrever("portaInputTriplex", getPortaSocketInputTriplex());
				xml.escrever("portaOutput", getPortaSocketOutput());
				xml.fechar("socket");
			}
			else if (!Funcoes.textoVazio(getFonteOdbcWorklist()))
			{
				xml.abrir("odbc");
				xml.escrever("odbcWorklist", getFonteOdbcWorklist());
				xml.escrever("odbcResultados", getFonteOdbcResultados());
				xml.fechar("odbc");
			}
			else
			{
				xml.abrir("arquivo");

				xml.escrever("diretorio_exportacao", getDiretorioExportacao());
				xml.escrever("diretorio_importacao", getDiretorioImportacao());
				xml.escrever("comando_exportacao", getComandoExportacao());
				xml.escrever("comando_importacao", getComandoImportacao());

				xml.fechar("arquivo");
			}
			xml.escrever("variaveis_configuracao", getVariaveisConfiguracao());

			xml.abrir("equipamentos");
			for (EquipamentoFilial e : equipamentos)
			{
				xml.abrir("equipamento");
				xml.escrever("filial", Integer.toString(e.getFilial()));
				xml.escrever("equipamento_codigo", Integer.toString(e.getEquipamento()));
				xml.escrever("equipamento_descricao", e.getDescricao());
				xml.fechar("equipamento");
			}
			xml.fechar("equipamentos");

			xml.fechar("interfaceamento");

			return xml.getXML();
		} catch (XMLStringBuilderException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads each value with StringUtil.getValor. Nothing is cleared first, so a second call on the
	 * same object appends its equipment again and keeps earlier fields that the new XML lacks.
	 */
	public void carregarXML(String xml)
	{
		setDescricao(StringUtil.getValor(xml, "descricao"));

		ProtocoloInterface p = new ProtocoloInterface();
		p.setDescricao(StringUtil.getValor(xml, "protocolo_descricao"));
		p.setClasse(StringUtil.getValor(xml, "protocolo_classe"));
		setProtocolo(p);

		// Filter values are looked up only inside the "filtro" block. An absent or empty tag
		// leaves the matching array as it was.
		String xmlFiltros = StringUtil.getValor(xml, "filtro");
		if (!Funcoes.textoVazio(xmlFiltros))
		{
			String filtroColetasString = StringUtil.getValor(xmlFiltros, "coleta");
			if (!Funcoes.textoVazio(filtroColetasString))
				filtroColetas = filtroColetasString.split(",");
			String filtroDestinosString = StringUtil.getValor(xmlFiltros, "destino");
			if (!Funcoes.textoVazio(filtroDestinosString))
				filtroDestinos = filtroDestinosString.split(",");
			String filtroSitReqString = StringUtil.getValor(xmlFiltros, "situacaoRequisicao");
			if (!Funcoes.textoVazio(filtroSitReqString))
				filtroSituacoesReq = filtroSitReqString.split(",");
		}

		// Socket values are read from inside the "socket" block, so its "endereco" does not mix
		// with the serial one.
		String socket = StringUtil.getValor(xml, "socket");
		if (!Funcoes.textoVazio(socket))
		{
			setEnderecoSocket(StringUtil.getValor(socket, "endereco"));
			setPortaSocketInput(StringUtil.getValor(socket, "portaInput"));
			setPortaSocketInputTriplex(StringUtil.getValor(socket, "portaInputTriplex"));
			setPortaSocketOutput(StringUtil.getValor(socket, "portaOutput"));
		}

		String porta = StringUtil.getValor(xml, "porta");
		// The serial tags are read from the whole XML, not the "porta" block, and "endereco" also
		// appears under "socket". Skipping this branch when a socket block exists keeps the socket
		// address from being taken as the serial port name.
		if (!Funcoes.textoVazio(porta) && Funcoes.textoVazio(socket))
		{
			setPorta(StringUtil.getValor(xml, "endereco"));
			// A missing or non-numeric number throws NumberFormatException out of carregarXML;
			// loadConfiguracoes turns that into an empty result.
			setVelocidade(Integer.parseInt(StringUtil.getValor(xml, "velocidade")));
			setDataBits(Integer.parseInt(StringUtil.getValor(xml, "dataBits")));
			setStopBits(Integer.parseInt(StringUtil.getValor(xml, "stopBits")));
			setParidade(Integer.parseInt(StringUtil.getValor(xml, "paridade")));
			setFluxo(Integer.parseInt(StringUtil.getValor(xml, "fluxo")));
		}

		// Like the serial tags, the file tags are searched in the whole XML once an "arquivo"
		// block exists.
		String arquivo = StringUtil.getValor(xml, "arquivo");
		if (!Funcoes.textoVazio(arquivo))
		{
			setDiretorioExportacao(StringUtil.getValor(xml, "diretorio_exportacao"));
			setDiretorioImportacao(StringUtil.getValor(xml, "diretorio_importacao"));
			setComandoExportacao(StringUtil.getValor(xml, "comando_exportacao"));
			setComandoImportacao(StringUtil.getValor(xml, "comando_importacao"));
		}

		String odbc = StringUtil.getValor(xml, "odbc");
		if (!Funcoes.textoVazio(odbc))
		{
			setFonteOdbcResultados(StringUtil.getValor(odbc, "odbcResultados"));
			setFonteOdbcWorklist(StringUtil.getValor(odbc, "odbcWorklist"));
		}

		setVariaveisConfiguracao(StringUtil.getValor(xml, "variaveis_configuracao"));

		// Entries that are blank after trimming are skipped. Branch and equipment codes must parse
		// as integers, or the whole load fails.
		String equipamentos[] = StringUtil.getValores(StringUtil.getValor(xml, "equipamentos"), "equipamento");
		for (String s : equipamentos)
		{
			if (!Funcoes.textoVazio(s.trim()))
			{
				EquipamentoFilial e = new EquipamentoFilial();
				e.setFilial(Integer.parseInt(StringUtil.getValor(s, "filial")));
				e.setEquipamento(Integer.parseInt(StringUtil.getValor(s, "equipamento_codigo")));
				e.setDescricao(StringUtil.getValor(s, "equipamento_descricao"));

				// A new InterfaceService is created for each equipment entry. It decides that
				// entry's log permission from the same branch and equipment code text that was
				// just parsed.
				InterfaceService service = new InterfaceService();
				e.setPermitirGravarLog(service.interfacePermiteGravarLog(StringUtil.getValor(s, "filial"), StringUtil.getValor(s, "equipamento_codigo")));

				addEquipamento(e);
			}
		}
	}

	public void setPortaCOM(AbstractPort portaCOM)
	{
		this.portaCOM = portaCOM;
	}

	public AbstractPort getPortaCOM()
	{
		return this.portaCOM;
	}

	/**
	 * Builds the port chosen by the type code. 0 is serial; 3, 8 and 9 use the server variants; 4
	 * and 5 use the single socket; 2 uses PortaSocket; any other value opens PortaFILE with the
	 * porta field. Returns true only when opening finishes without an exception.
	 */
	public boolean load(int tipo_interfaceamento)
	{
		try
		{
			// 0: porta serial
			if (tipo_interfaceamento == 0)
			{
				try
				{
					// If the serial port object cannot be built, this returns false with no
					// message, and portaCOM keeps its earlier value.
					this.portaCOM = new PortaCOM();
				} catch (Exception e)
				{
					return false;
				}

				// The configured name must be one of the ports found on this machine. Both early
				// returns show an alert and leave portaCOM holding the unopened PortaCOM.
				ArrayList<String> lista = ((PortaCOM) this.portaCOM).getListaPortasSeriaisDisponiveis();
				if (lista.isEmpty())
				{
					Funcoes.showAlertaOK(null, "Nenhuma porta serial foi encontrada neste computador.");
					return false;
				}
				if (!lista.contains(getPorta()))
				{
					Funcoes.showAlertaOK(null, "A porta serial " + getPorta() + " não foi encontrada neste computador.");
					return false;
				}

				// Line settings are applied only after the port has been opened by name; each of
				// the five values is unboxed, so none may be null.
				this.portaCOM.open(getPorta());
				((PortaCOM) this.portaCOM).setSerialPortParams(this.velocidade, this.dataBits, this.stopBits, this.paridade, this.fluxo);
			}
			else
			{
				if (tipo_interfaceamento == 3)
				{
					// An empty triplex port string is passed as 0, while "5001" is passed as 5001.
					// The input port, however, must always be numeric.
					this.portaCOM = new PortaSocketServer();
					((PortaSocketServer) this.portaCOM).open(this.enderecoSocket, Integer.parseInt(this.portaSocketInput), !Funcoes.textoVazio(this.portaSocketInputTriplex) ? Integer.parseInt(this.portaSocketInputTriplex) : 0);
				}
				else if (tipo_interfaceamento == 8)
				{
					this.portaCOM = new PortaSocketServerDouble();
					((PortaSocketServerDouble) this.portaCOM).open(this.enderecoSocket, Integer.parseInt(this.portaSocketInput), Integer.parseInt(this.portaSocketOutput));
				}
				else if (tipo_interfaceamento == 9)
				{
					this.portaCOM = new PortaSocketServerTriplex();
					((PortaSocketServerTriplex) this.portaCOM).open(this.enderecoSocket, Integer.parseInt(this.portaSocketInput), Integer.parseInt(this.portaSocketOutput), !Funcoes.textoVazio(this.portaSocketInputTriplex) ? Integer.parseInt(this.portaSocketInputTriplex) : 0);
				}
				else if (tipo_interfaceamento == 4 || tipo_interfaceamento == 5)
				{
					this.portaCOM = new PortaSocketSingle();
					((PortaSocketSingle) this.portaCOM).open(this.enderecoSocket, Integer.parseInt(this.portaSocketInput));
				}
				else if (tipo_interfaceamento == 2)
				{
					// PortaSocket receives the output port before the input port, the reverse of
					// the server variants.
					this.portaCOM = new PortaSocket();
					((PortaSocket) this.portaCOM).open(this.enderecoSocket, Integer.parseInt(this.portaSocketOutput), Integer.parseInt(this.portaSocketInput));
				}
				else
				{
					this.portaCOM = new PortaFILE();
					this.portaCOM.open(getPorta());
				}
			}

			return true;
		} catch (Exception e)
		{
			// Any failure, including a NumberFormatException from an empty port string, is shown
			// with its stack trace. portaCOM is then cleared and false is returned.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), new StringBuilder(e.toString()).append("\nNão foi possível carregar configurações de porta serial!\nVerifique a configuração.").toString(), e.getStackTrace());
			this.portaCOM = null;
		}
		return false;
	}

	public void setInterfaceamentoListener(AbstractInterfaceamentoListener interfaceamentoListener)
	{
		this.interfaceamentoListener = interfaceamentoListener;
	}

	public AbstractInterfaceamentoListener getInterfacementoListener()
	{
		return this.interfaceamentoListener;
	}

	public void setFluxoController(FlowController fluxoController)
	{
		this.fluxoController = fluxoController;
	}

	public FlowController getFluxoController()
	{
		return this.fluxoController;
	}

	public String[] getFiltroColetas()
	{
		return this.filtroColetas;
	}

	public void setFiltroColetas(String[] filtroColetas)
	{
		this.filtroColetas = filtroColetas;
	}

	public String[] getFiltroDestinos()
	{
		return this.filtroDestinos;
	}

	public void setFiltroDestinos(String[] filtroDestinos)
	{
		this.filtroDestinos = filtroDestinos;
	}

	public String[] getFiltroSituacoesReq()
	{
		return this.filtroSituacoesReq;
	}

	public void setFiltroSituacoesReq(String[] filtroSituacoesReq)
	{
		this.filtroSituacoesReq = filtroSituacoesReq;
	}

	public String getFonteOdbcWorklist()
	{
		return fonteOdbcWorklist;
	}

	public void setFonteOdbcWorklist(String fonteOdbcWorklist)
	{
		this.fonteOdbcWorklist = fonteOdbcWorklist;
	}

	public String getFonteOdbcResultados()
	{
		return fonteOdbcResultados;
	}

	public void setFonteOdbcResultados(String fonteOdbcResultados)
	{
		this.fonteOdbcResultados = fonteOdbcResultados;
	}
}
