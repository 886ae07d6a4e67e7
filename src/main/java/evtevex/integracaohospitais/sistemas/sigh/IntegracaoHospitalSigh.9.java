package evtevex.integracaohospitais.sistemas.sigh;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Implementação da integração dos dados da aplicação com o sistema SIGH.
 */
public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {

	/**
	 * Integration configuration text. Settings are read from it by tag name with
	 * StringUtil.getValor.
	 */
	protected String xml;

	private String filialPadrao = Variaveis.filialPadrao;
	private static String filiaisPermitidas = Variaveis.filialPadrao;
	/**
	 * Read once when the class loads: extra console output is on only if a file named debug.evtevex
	 * exists in the user's home directory.
	 */
	protected static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");

	public String inserePacienteSigh(PacienteSighDTO pacienteSigh, DadosErrosIntegracaoHospital errosEncontrados) throws Exception
	{
		// Converts the marital status to SIGH's numeric code. A null result is sent as SQL null.
		Integer estadoCivilSigh = getEstadoCivilSigh(pacienteSigh.getEstadoCivil());

		StringBuilder buf = new StringBuilder();

		// The SIGH function name ends with the configured NomeIntegracao value, so that setting
		// selects which database function is called.
		buf.append(" select sigh.f_cadastra_pacientes_").append(StringUtil.getValor(xml, ConfiguradorIntegracaoSigh.NOME_INTEGRACAO, true));
		// The name is upper-cased and cut to 200 characters, and sexo is cut to its first
		// character. Null sexo, birth date or marital status become SQL null.
		buf.append(" (").append(getTextoSql(substring(pacienteSigh.getNome().toUpperCase(), 200)));
		buf.append(" ,").append(pacienteSigh.getSexo() == null ? "null" : getTextoSql(substring(pacienteSigh.getSexo(), 1)));
		buf.append(" ,").append(pacienteSigh.getDataNascimento() == null ? "null" : getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", pacienteSigh.getDataNascimento()))); // DataNascimento
		buf.append(" ,").append(estadoCivilSigh == null ? "null" : getTextoSql(estadoCivilSigh.toString())).append(") as registro ");

		String erro;

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try
		{
			ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
			if (!rs.next())
			{
				throw new Exception("Não foi possível cadastrar o paciente \"" + pacienteSigh.getNome() + "\" no Sigh.");
			}
			else
			{
				return rs.getString("registro");
			}
		}
		catch (Exception e)
		{
			if (debug)
			{
				System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
				e.printStackTrace();
			}

			erro = e.getMessage();
			// A registration number found in the error message is returned as if the insert had
			// succeeded, so an existing patient is reused instead of being reported as an error.
			String registro = getRegistroErro(erro);
			if (!Funcoes.textoVazio(registro))
			{
				return registro;
			}

			errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
		}
		return pacienteSigh.getNome();
	}

	protected String getRegistroErro(String erro)
	{
		String registro = null;
		// The SIGH function reports an already registered patient through its error text. Example:
		// "Paciente 12345 já possui cadastro" splits to "Paciente 12345 ", whose last
		// space-separated word "12345" is numeric and is returned. Any other text yields null.
		if (erro.indexOf("já possui cadastro") > 0 || erro.contains("já possui cadastro"))
		{
			String[] msg = erro.split("já possui cadastro");
			erro = msg[0];

			msg = erro.split(" ");
			erro = msg[msg.length - 1];

			if (Funcoes.isNumeric(erro.trim()))
			{
				registro = erro;
			}
		}
		return registro;
	}

	private String getCodigoBairroEvtevex(String nomeBairro) throws SQLException
	{
		StringBuilder buf = new StringBuilder();

		buf.append(" select bai_codigo ");
		buf.append("   from bairro ");
		// ilike matches the name regardless of letter case. If several neighbourhoods match within
		// filialPadrao, only the first row's code is returned.
		buf.append("  where bai_descricao ilike ").append(getTextoSql(nomeBairro));
		buf.append("    and fil_codigo = ").append(filialPadrao);

		Statement st = ConexaoTemporaria.getStatement();
		try
		{
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (rs != null && rs.next())
			{
				return rs.getString("bai_codigo");
			}
		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
		}
		return null;
	}

	/**
	 * Verifica se é possível obter um statement da conexão com o hospital.
	 *
	 * @return true se o statement foi obtido, false se ele é nulo.
	 */
	@Override
	public boolean isConexaoOK()
	{
		if (ConexaoIntegracaoHospitalServidor.getStatement() != null)
		{
			return true;
		}
		return false;
	}

	@Override
	public DadosErrosIntegracaoHospital integrarHospital()
	{
		String valorIgnorarErros = StringUtil.getValor(xml, ConfiguradorIntegracaoSigh.IGNORAR_ERROS, true);
		// A missing or empty IgnorarErros setting means errors are ignored by default.
		boolean ignorarErros = Funcoes.textoVazio(valorIgnorarErros) ? true : StringUtil.getBoolean(xml, ConfiguradorIntegracaoSigh.IGNORAR_ERROS);
		Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_internet_on.gif"));
		DadosErrosIntegracaoHospital errosEncontrados = new DadosErrosIntegracaoHospital();

		// Sincronizando, verificando se existem exames para importar
		{
			Statement stSigh = ConexaoIntegracaoHospitalServidor.getStatement();
			try
			{
				// Exam requests are pulled from SIGH first, before the pending local operations
				// are pushed.
				errosEncontrados.errosHospital = insereExamesRequisicoes(getExamesRequisicoesLaboratorio(stSigh));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
			}
			finally
			{
				ConexaoIntegracaoHospitalServidor.fecharStatement(stSigh);
			}
		}

		StringBuilder buf = new StringBuilder();

		buf.append(" select eih_operacao as operacao ");
		buf.append("       ,eih_tipooperacao as tipo ");
		buf.append("       ,eih_codigo as codigo ");
		buf.append("   from exportaintegracaohospital eih");
		// filiaisPermitidas is spliced verbatim into IN (...), so it must already be a valid SQL
		// value list.
		buf.append("  where fil_codigo IN (").append(filiaisPermitidas).append(") ");
		buf.append("    and eih_exportado = false ");
		buf.append(" and eih_tipooperacao not like '").append("E").append("'");
		// Ordering by eih_codigo applies the operations in the order they were recorded, for
		// example an insert before the removal of the same exam.
		buf.append("  order by eih_codigo ");

		Statement st = ConexaoTemporaria.getStatement();
		ResultSet rs = null;
		String tipo = null;
		String operacao = null;
		Long codigo = null;

		boolean erroEncontrado = false;
		boolean ok;
		try
		{
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (rs != null && rs.next())
			{
				do
				{
					ok = true;
					tipo = rs.getString("tipo");
					operacao = rs.getString("operacao");
					codigo = rs.getLong("codigo");

					// operacao is tagged text, and each field is read by its tag name. An empty
					// filial falls back to filialPadrao throughout the loop.
					String codFil = StringUtil.getValor(operacao, "filial", true);
					String codReq = StringUtil.getValor(operacao, "codReq", true);
					String protocolo;
					// Rows tagged with another integration protocol are skipped. Rows with no
					// NomeIntegracaoHospital tag are processed. Every skip happens before
					// abrirTransacao, so nothing is left open for that row.
					if (!Funcoes.textoVazio(operacao) && !Funcoes.textoVazio(protocolo = StringUtil.getValor(operacao, "NomeIntegracaoHospital", true)))
					{
						if (!protocolo.equals(ProtocoloIntegracaoHospital.SIGH.getNome()))
						{
							// Importando somente os dados da config SIGH;
							continue;
						}
					}

					// Once an error is flagged and errors are not being ignored, only requests
					// whose origin is internação keep being processed. The rest are skipped with
					// an error icon.
					if (!ignorarErros && erroEncontrado)
					{
						try
						{
							if (!isOrigemInternacao(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq))
							{
								Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_hospital_erro.jpg"));
								Laboratorio.setHintIntegracaoHospital(errosEncontrados.getQuantidadeErros() + " mensagens ao integrar.");
								continue;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, "Erro ao verificar se a origem da requisição é internação." + e.getMessage(), operacao, null));
							}
							continue;
						}
					}
					else if (ignorarErros && erroEncontrado)
					{
						Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_hospital_ignorandolog.jpg"));
						Laboratorio.setHintIntegracaoHospital("A integração apresentou algumas mensagens que foram ignoradas, verifique as mensagens apresentadas");
					}
					// From here on, each row is handled on its own. Every path ends in either
					// arquivaSQL or anulaSQL on both connections together, so a failing row leaves
					// earlier rows as they were.
					ConexaoIntegracaoHospitalServidor.abrirTransacao();

					if (!erroEncontrado)
					{
						Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_hospital_on.jpg"));
						Laboratorio.setHintIntegracaoHospital("");
					}
					if (tipo.equalsIgnoreCase("I"))
					{
						String codExa = StringUtil.getValor(operacao, "codExa", true);
						String codMat = StringUtil.getValor(operacao, "codMat", true);
						try
						{
							ok = insereExamePaciente(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq, codExa, codMat, errosEncontrados);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}
					else if (tipo.equalsIgnoreCase("R"))
					{
						String codExa = StringUtil.getValor(operacao, "codExa", true);
						String codMat = StringUtil.getValor(operacao, "codMat", true);
						try
						{
							ok = excluiExame(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq, codExa, codMat, errosEncontrados);
							if (!ok)
							{
								throw new Exception("Não foi possível excluir o exame da conta. Filial = " + (Funcoes.textoVazio(codFil) ? filialPadrao : codFil) + ", Req. = " + codReq + ", Exame = " + codExa + ", Material = " + codMat);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}
					else if (tipo.equalsIgnoreCase("C"))
					{
						try
						{
							ok = cancelaRequisicao(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}
					else if (tipo.equalsIgnoreCase("O"))
					{
						String codExa = StringUtil.getValor(operacao, "codExa", true);
						String codMat = StringUtil.getValor(operacao, "codMat", true);
						try
						{
							ok = setResultadoExameRequisicao(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq, codExa, codMat, errosEncontrados);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}
					else if (tipo.equalsIgnoreCase("T"))
					{
						String codConv = StringUtil.getValor(operacao, "codConv", true);
						String codCat = StringUtil.getValor(operacao, "codCat", true);
						try
						{
							ok = trocaConvenioRequisicao(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq, codConv, codCat);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}

					Statement stAtualiza = ConexaoTemporaria.getStatement();
					try
					{
						if (ok)
						{
							// The row is marked using filialPadrao, not the row's own filial. Zero
							// updated rows turns the whole row into a failure, and eih_exportado
							// stays false for a later run.
							int qtde = atualizaExportaIntegracaoHospital(stAtualiza, filialPadrao, codigo);
							if (qtde == 0)
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(null, Integer.parseInt(filialPadrao), codigo, tipo, "Não foi possível atualizar a entrada de integração com o hospital.", null, null));
								ok = false;
							}
						}
					}
					finally
					{
						ConexaoTemporaria.fecharStatement(stAtualiza);
					}
					if (ok)
					{
						ConexaoIntegracaoHospitalServidor.arquivaSQL();
						ConexaoTemporaria.arquivaSQL();
					}
					else
					{
						ConexaoIntegracaoHospitalServidor.anulaSQL();
						ConexaoTemporaria.anulaSQL();
					}
				}
				while (rs.next());
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, "Não foi possível identificar os dados para integração", null, null));
		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
			// The icon is reset to off first and then replaced by the warning icon only when
			// errors were collected.
			Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_internet_off.gif"));
			if (errosEncontrados.haErros())
			{
				Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_hospital_ignorandolog.jpg"));
				Laboratorio.setHintIntegracaoHospital(errosEncontrados.getQuantidadeErros() + " A integração apresentou algumas mensagens que foram ignoradas, verifique as mensagens apresentadas");
			}
			else
			{
				Laboratorio.setHintIntegracaoHospital(null);
			}
		}

		// null means no errors were collected. Callers must treat null as success.
		if (errosEncontrados.haErros())
		{
			return errosEncontrados;
		}
		return null;
	}

	private boolean isOrigemInternacao(String codigoFilial, String codigoRequisicao) throws Exception
	{
		StringBuilder buf = new StringBuilder();
		buf.append(" select COALESCE(req.req_integracaohospital, '') as xmlRequisicao ");
		buf.append("   from requisicao req ");
		// An empty or non-numeric code throws NumberFormatException. That is not a SQLException,
		// so it reaches the caller's generic catch.
		buf.append("  where req.fil_codigo = ").append(Long.parseLong(codigoFilial.trim()));
		buf.append("    and req.req_codigo = ").append(Long.parseLong(codigoRequisicao.trim()));

		ResultSet rs = null;
		Statement st = ConexaoTemporaria.getStatement();
		try
		{
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (debug)
			{
				System.out.println("Um situação inesperada ocorreu ao verificar se a requisição: \"" + codigoRequisicao + "\" é de origem INTERNAÇÂO.");
			}
			if (rs.next())
			{
				// An empty integration text is treated as "EXT", so such a request never counts as
				// internação.
				String tipo = Funcoes.textoVazio(rs.getString("xmlRequisicao")) ? "EXT" : StringUtil.getValor(rs.getString("xmlRequisicao"), "tipo", true);
				if (tipo.equalsIgnoreCase("INT"))
				{
					if (debug)
					{
						System.out.println("A origem é INTERNAÇÃO. A requisição será integrada.");
					}
					return true;
				}
				else
				{
					if (debug)
					{
						System.out.println("A origem NÃO é INTERNAÇÃO. A requisição NÃO será integrada.");
					}
					return false;
				}
			}
			System.out.println("Requisição não localizada.");
			return false;
		}
		catch (SQLException e)
		{
			throw new Exception("Não foi possível verificar origem da requisição. " + e.getMessage());
		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	public class ConfiguradorIntegracaoSighUsuarioErro extends JDialog implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
		}
	}

	public class ConfiguradorIntegracaoSigh extends JDialog implements ActionListener
	{
		/**
		 * Tag names looked up in the integration configuration text.
		 */
		public static final String IP_BD = "IpBD";
		public static final String PORTA_BD = "PortaBD";
		public static final String NOME_BD = "NomeBD";
		public static final String USUARIO_CONEXAO = "UsuarioConexao";
		public static final String SENHA_CONEXAO = "SenhaConexao";
		public static final String NOME_INTEGRACAO = "NomeIntegracao";
		public static final String TEMPO_INTEGRACAO = "TempoIntegracao";
		public static final String USUARIO_INTEGRACAO = "UsuarioIntegracao";
		public static final String USUARIO_EVTEVEX = "UsuarioEvtevex";
		public static final String CONSELHO_MEDICO = "ConselhoMedico";
		public static final String UF_MEDICO = "UFMedico";
		public static final String NUMERO_MEDICO = "NumeroMedico";
		public static final String USUARIO_ERRO = "UsuarioErro";
		public static final String EMAIL_ERRO = "EmailErro";
		public static final String IGNORAR_ERROS = "IgnorarErros";
		public static final String EXPORTAR_REQUISICAO = "ExportarRequisicao";
		DialogoFiltro dfUsuarioErro = DialogoFiltro.novaInstancia(this, "Pesquisando usuários");
		private Map<Integer, String[]> selecionadosdfUsuarioErro = new HashMap<Integer, String[]>();

		TTextField textIP = new TTextField(15);
		TTextField textPorta = new TTextField(5, 1);
		TTextField textNomeBanco = new TTextField(30);
		TTextField textUsuario = new TTextField(20);
		TTextField textSenha = new TTextField(15);
		TTextField textNomeIntegracao = new TTextField(30);
		TTextField textTempo = new TTextField(4, 1);
		TTextField textUsuarioEvtevex = new TTextField(50, 3);
		TTextField textMedico = new TTextField(50, 3);
		TTextField textUsuarioErro = new TTextField();
		TTextField textEmailErro = new TTextField();

		JLabel labelIP = new JLabel("IP BD Sigh");
		JLabel labelPorta = new JLabel("Porta BD Sigh");
		JLabel labelNomeBanco = new JLabel("Nome BD Sigh");
		JLabel labelUsuario = new JLabel("Usuário BD Sigh");
		JLabel labelSenha = new JLabel("Senha BD Sigh");

	}
}
