/*
 * Pulls an external lab's exam catalogue over RMI, mirrors it into the local examesjalis and
 * examematcoletajalis tables, then applies the deletions the server lists. importarArquivo loads
 * the lab's stored configuration through buscaDadosXML and checks the link, server, client and
 * agreement in that order. It then fetches the listing, requests full exam data in batches and
 * upserts each exam and its materials, and finally hands the listing to excluirExames, which uses
 * getExamesEvtevex to find local mappings to drop. All writes share one Statement;
 * Conexao.arquivaSQL runs only after every step succeeds, otherwise anulaSQL runs.
 */
package evtevex.laboratorio.util.parsers.evtevex;

import evtevex.apoio.servidor.IServidor;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Importa exames utilizando o protocolo Evtevex
 * 
 */
public class ImportacaoEvtevex extends AbstractImportadorLabExterno {
	
	private int codigoLabExterno;
	/**
	 * Static because it is created inside the super(...) argument list, where no instance field
	 * can yet be referenced; each new instance replaces it with a fresh panel.
	 */
	private static JPanel panelCheck = null;
	/**
	 * Instance initializers run only after super returns, so the box is added to the panel in the
	 * constructor body rather than at creation.
	 */
	private JCheckBox checkPrimeira = ComponenteFactory.novoJCheckBox("Considerar como primeira conexão", 'p', null);

	/**
	 * codigoLabExterno is kept locally as well as passed up, because importarArquivo and the
	 * exclusion SQL both key every query on it.
	 */
	public ImportacaoEvtevex(int codigoLabExterno) {
		super("Importação de Exames", "Importação de exames utilizando o protocolo Evtevex", codigoLabExterno, 
				Protocolo.Evtevex, panelCheck = new JPanel(new FlowLayout(FlowLayout.LEFT)));
		panelCheck.add(checkPrimeira);
		this.codigoLabExterno = codigoLabExterno;
	}
	
	public static long getModuloAcesso() {
		return 904000101L;
	}
	
	/**
	 * Returns null when no labexterno row matches the default branch and code; importarArquivo's
	 * first registro.getString call then throws and the run ends in its catch block.
	 */
	private Registro buscaDadosXML(int codigo) throws Exception {
		Registro retorno = null;
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select lae_configuracao from labexterno where fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" and lae_codigo = ").append(codigo);
		ResultSet rs = Conexao.executeQuery(st, buf);
		if (rs.next()) {
			retorno = ConfiguradorProtocoloEvtevex.xmlToRegistro(rs.getString("lae_configuracao"));
		}
		return retorno;
	}
	
	@Override
	protected boolean importarArquivo() {
		boolean retorno = false;
		ArrayList<String> examesAdicionados = new ArrayList<String>();
		this.setTextoInformacoes("Aguarde... Conectando ao servidor do laboratório de apoio");
		try {
			Registro registro = buscaDadosXML(codigoLabExterno);
			// The host is probed on port 4445 before the RMI lookup, so an unreachable host yields
			// a clear message instead of a remote exception.
			if (!Funcoes.testaConexaoWeb(registro.getString("servidorRMI"), 4445)) {
				Funcoes.mensagem(this, "Conexão com a web não encontrada", Funcoes.MENSAGEM_ERRO);
				this.setTextoInformacoes("Conexão com a web não encontrada");
				return retorno;
			}
			IServidor servidor = ConexaoRMI.getServidor(registro.getString("servidorRMI"));
			if (servidor == null) {
				Funcoes.mensagem(this, "O servidor remoto não está ativado, tente novamente mais tarde", Funcoes.MENSAGEM_ERRO);
				this.setTextoInformacoes("O servidor remoto não está ativado, tente novamente mais tarde");
				return retorno;
			}
			// Client and agreement checks both use filialSelecionada from the stored
			// configuration, not the local default branch.
			if (!servidor.validaCliente(registro.getString("filialSelecionada"), registro.getString("codigoCliente"))) {
				Funcoes.mensagem(this, "O servidor remoto não autenticou sua conexão.\n" +
						"Entre em contato com o laboratório de apoio.", Funcoes.MENSAGEM_ERRO);
				this.setTextoInformacoes("O servidor remoto não autenticou sua conexão. Entre em contato com o laboratório de apoio");
				return retorno;
			}
			if (!servidor.validaConvenio(registro.getString("filialSelecionada"), registro.getString("codigoConvenio"))) {
				Funcoes.mensagem(this, "O convênio informado não está autorizado a receber dados do servidor de apoio.\n" +
						"Entre em contato com o laboratório de apoio.", Funcoes.MENSAGEM_ERRO);
				this.setTextoInformacoes("O convênio informado não está autorizado a receber dados do servidor de apoio. Entre em contato com o laboratório de apoio.");
				return retorno;
			}
			this.setTextoInformacoes("Recebendo exames...");
			System.gc();
			// A checked first-connection box forces the flag to true; otherwise the value saved in
			// the configuration is sent.
			String listagem = servidor.getListagemExames(registro.getString("filialSelecionada"), 
					registro.getString("codigoConvenio"), (checkPrimeira.isSelected() ? true : registro.getBoolean("primeiraConexao")));
			// The run stops only when the listing is empty or has neither exame nor examesexcluir
			// entries; a listing with deletions alone still proceeds.
			if (Funcoes.textoVazio(listagem) || (StringUtil.getValores(listagem, "exame").length==0 &&
					StringUtil.getValores(listagem, "examesexcluir").length==0)) {
				this.setTextoInformacoes("Não há exames para serem importados");
				return retorno;
			}
			
			String[] importarExames = StringUtil.getValores(listagem, "exame");
			ArrayList<String> exameRecebido = new ArrayList<String>();
			ArrayList<String> solicitar = new ArrayList<String>();
			// solicita os exames ao servidor em lotes de até 200 códigos
			for (int i=0; i<importarExames.length; i++) {
				solicitar.add(importarExames[i]);
				if (i==importarExames.length-1 || solicitar.size()>=200) {
					String exames = servidor.getExames(registro.getString("filialSelecionada"),
							registro.getString("codigoConvenio"), solicitar.toArray(new String[solicitar.size()]));
					String[] recebendo = StringUtil.getValores(exames, "exame");
					for (String r : recebendo) {
						exameRecebido.add(r);
					}
					solicitar.clear();
				}
			}
			this.setTextoInformacoes("Validando exames recebidos...");
			String[] temp = exameRecebido.toArray(new String[exameRecebido.size()]);
			// This one Statement is reused for every existence check and write below and is also
			// passed to excluirExames.
			Statement st = Conexao.getStatement();
			for (String exame : temp) {
				String codigo = StringUtil.getValor(exame, "codigoexame");
				String descricao = StringUtil.xmlToTexto(StringUtil.getValor(exame, "descricao"));
				String sexo = StringUtil.getValor(exame, "sexo");
				String horaEntrada = StringUtil.getValor(exame, "horaentrada");
				String horaSaida = StringUtil.getValor(exame, "horasaida");
				String filtro = StringUtil.xmlToTexto(StringUtil.getValor(exame, "filtro"));
				String diagnostico = StringUtil.xmlToTexto(StringUtil.getValor(exame, "diagnostico"));
				String interferencia = StringUtil.xmlToTexto(StringUtil.getValor(exame, "interferencia"));
				String sinonimo = StringUtil.xmlToTexto(StringUtil.getValor(exame, "sinonimo"));
				String idadeMax = StringUtil.getValor(exame, "idademax");
				String idadeMin = StringUtil.getValor(exame, "idademin");
				String idadeMaxTipo = StringUtil.getValor(exame, "idademaxtipo");
				String idadeMinTipo = StringUtil.getValor(exame, "idademintipo");
				String qtdeAmostras = StringUtil.getValor(exame, "qtdeamostras");
				String proibido = StringUtil.getValor(exame, "proibido");
				StringUtil.xmlToTexto(StringUtil.getValor(exame, "autorizacao"));
				// Called with false; each such call here supplies its own leading newline.
				this.setTextoInformacoes("\nValidando exame: " + codigo, false);
				SalvaDados salvaExame = new SalvaDados("examesjalis", SalvaDados.INSERT);
				salvaExame.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				salvaExame.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
				salvaExame.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDB(codigo));
				salvaExame.adicionaCampo("exa_sexo", 0, true, false, sexo);
				salvaExame.adicionaCampo("exa_descricao", 0, true, false, StringUtil.textoDB(descricao));
				salvaExame.adicionaCampo("exa_horaentrada", 0, true, false, horaEntrada);
				salvaExame.adicionaCampo("exa_horasaida", 0, true, false, horaSaida);
				salvaExame.adicionaCampo("exa_filtro", 0, true, false, StringUtil.textoDB(filtro));
				salvaExame.adicionaCampo("exa_diagnostico", 0, true, false, StringUtil.textoDB(diagnostico));
				salvaExame.adicionaCampo("exa_interferencia", 0, true, false, StringUtil.textoDB(interferencia));
				salvaExame.adicionaCampo("exa_sinonimo", 0, true, false, StringUtil.textoDB(sinonimo));
				salvaExame.adicionaCampo("exa_idademax", 2, true, false, idadeMax);
				salvaExame.adicionaCampo("exa_idademin", 2, true, false, idadeMin);
				salvaExame.adicionaCampo("exa_idademaxtipo", 0, true, false, idadeMaxTipo);
				salvaExame.adicionaCampo("exa_idademintipo", 0, true, false, idadeMinTipo);
				salvaExame.adicionaCampo("exa_qtdeamostras", 2, true, false, qtdeAmostras);
				salvaExame.adicionaCampo("exa_proibido", 4, true, false, proibido);
				// If getSelect finds a row, the same field set is sent as an UPDATE instead of an
				// INSERT, making repeated imports idempotent.
				ResultSet rs = Conexao.executeQuery(st, salvaExame.getSelect());
				if (rs.next()) {
					salvaExame.setOperacao(SalvaDados.UPDATE);
				}
				Conexao.execute(Variaveis.filialPadrao, st, salvaExame.getComando());
				// Only exams whose operation still reads 0 after the existence check, and only
				// when the first-connection box is unchecked, are listed as new, so a full first
				// download does not flood the report.
				if (salvaExame.getOperacao()==0 && !checkPrimeira.isSelected()) {
					// Code is padded to 7 and description to 50, so with the inner separator each
					// row is 7 + 1 + 50 = 58 wide, matching the 58-dash borders of the report.
					examesAdicionados.add("|" + Funcoes.preencheVazio(codigo, 7, SwingConstants.LEFT) + 
						"|" + Funcoes.preencheVazio(descricao, 50, SwingConstants.LEFT) + "|");
				}
				// Materials are written after their exam row so each examematcoletajalis row keys
				// on an exa_codigo already present in examesjalis.
				String[] materiais = StringUtil.getValores(exame, "material");
				for (String material : materiais) {
					String codigoMaterial = StringUtil.getValor(material, "codigomaterial");
					String pergunta = StringUtil.xmlToTexto(StringUtil.getValor(material, "pergunta"));
					String preparo = StringUtil.xmlToTexto(StringUtil.getValor(material, "preparo"));
					String prepAmostra = StringUtil.xmlToTexto(StringUtil.getValor(material, "prepamostra"));
					StringUtil.xmlToTexto(StringUtil.getValor(material, "instrcoleta"));
					String inadequada = StringUtil.xmlToTexto(StringUtil.getValor(material, "inadequada"));
					String descricaoPrazo = StringUtil.getValor(material, "descricaoprazo");
					String descricaoMetodo = StringUtil.getValor(material, "descricaometodo");
					String descricaoMaterial = StringUtil.getValor(material, "descricaomaterial");
					String conservacao = StringUtil.xmlToTexto(StringUtil.getValor(material, "conservacao"));
					String diasConserva = StringUtil.getValor(material, "diasconserva");
					String temperaturaInicial = StringUtil.getValor(material, "temperaturainicial");
					String temperaturaFinal = StringUtil.getValor(material, "temperaturafinal");
					String referencia = StringUtil.xmlToTexto(StringUtil.getValor(material, "referencia"));
					// A flag is true for any case of the text true, such as TRUE; any other text
					// stores false.
					boolean solicitarJejum = StringUtil.getValor(material, "solicitarjejum").equalsIgnoreCase("true");
					boolean obrigaMedicamento = StringUtil.getValor(material, "obrigamedicamento").equalsIgnoreCase("true");
					boolean obrigaDUM = StringUtil.getValor(material, "obrigadum").equalsIgnoreCase("true");
					boolean obrigaPeso = StringUtil.getValor(material, "obrigapeso").equalsIgnoreCase("true");
					boolean obrigaAltura = StringUtil.getValor(material, "obrigaaltura").equalsIgnoreCase("true");
					boolean obrigaVolume = StringUtil.getValor(material, "obrigavolume").equalsIgnoreCase("true");
					boolean obrigaTempoDiurese = StringUtil.getValor(material, "obrigatempodiurese").equalsIgnoreCase("true");
					SalvaDados salvaExameMaterial = new SalvaDados("examematcoletajalis", SalvaDados.INSERT);
					salvaExameMaterial.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvaExameMaterial.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
					salvaExameMaterial.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDB(codigo));
					// mco_codigo is one of the fields passed with fourth argument true, like
					// fil_codigo, lae_codigo and exa_codigo, so each material of an exam gets its
					// own row.
					salvaExameMaterial.adicionaCampo("mco_codigo", 2, false, true, codigoMaterial);
					salvaExameMaterial.adicionaCampo("emc_pergunta", 0, true, false, StringUtil.textoDB(pergunta));
					salvaExameMaterial.adicionaCampo("emc_preparo", 0, true, false, StringUtil.textoDB(preparo));
					salvaExameMaterial.adicionaCampo("emc_prepamostra", 0, true, false, StringUtil.textoDB(prepAmostra));
					salvaExameMaterial.adicionaCampo("emc_inadequada", 0, true, false, StringUtil.textoDB(inadequada));
					salvaExameMaterial.adicionaCampo("emc_referencia", 0, true, false, StringUtil.textoDB(referencia));
					salvaExameMaterial.adicionaCampo("emc_descricaoprazo", 0, true, false, StringUtil.textoDB(descricaoPrazo));
					salvaExameMaterial.adicionaCampo("emc_descricaometodo", 0, true, false, StringUtil.textoDB(descricaoMetodo));
					salvaExameMaterial.adicionaCampo("emc_descricaomaterial", 0, true, false, StringUtil.textoDB(descricaoMaterial));
					salvaExameMaterial.adicionaCampo("emc_conservacao", 0, true, false, StringUtil.textoDB(conservacao));
					salvaExameMaterial.adicionaCampo("emc_diasconserva", 2, true, false, diasConserva);
					salvaExameMaterial.adicionaCampo("emc_temperaturainicial", 0, true, false, temperaturaInicial);
					salvaExameMaterial.adicionaCampo("emc_temperaturafinal", 0, true, false, temperaturaFinal);
					salvaExameMaterial.adicionaCampo("emc_solicitarjejum", 4, true, false, solicitarJejum);
					salvaExameMaterial.adicionaCampo("emc_obrigamedicamento", 4, true, false, obrigaMedicamento);
					salvaExameMaterial.adicionaCampo("emc_obrigadum", 4, true, false, obrigaDUM);
					salvaExameMaterial.adicionaCampo("emc_obrigapeso", 4, true, false, obrigaPeso);
					salvaExameMaterial.adicionaCampo("emc_obrigaaltura", 4, true, false, obrigaAltura);
					salvaExameMaterial.adicionaCampo("emc_obrigavolume", 4, true, false, obrigaVolume);
					salvaExameMaterial.adicionaCampo("emc_obrigatempodiurese", 4, true, false, obrigaTempoDiurese);
					rs = Conexao.executeQuery(st, salvaExameMaterial.getSelect());
					if (rs.next()) {
						salvaExameMaterial.setOperacao(SalvaDados.UPDATE);
					}
					Conexao.execute(Variaveis.filialPadrao, st, salvaExameMaterial.getComando());
				}
			}
			// Deletions run after all inserts and updates, so an exam both sent and listed for
			// exclusion ends up removed.
			ArrayList<ExameEvtevex> examesExcluidos = excluirExames(listagem, st, registro.getString("filialSelecionada"), Integer.toString(codigoLabExterno));
			// After a successful first-connection run the stored flag is set to 0 so later runs
			// ask only for what the server treats as the normal listing.
			if (checkPrimeira.isSelected()) {
				registro.setValor("primeiraConexao", "0");
				String xml = ConfiguradorProtocoloEvtevex.registroToXML(registro);
				StringBuilder sql = new StringBuilder();
				sql.append("update labexterno set lae_configuracao = ? ");
				sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				sql.append(" and lae_codigo = ").append(Integer.toString(codigoLabExterno));
				// The configuration XML is bound as a parameter so quotes inside it need no
				// escaping in the SQL text.
				PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
				ps.setString(1, xml);
				ps.execute();
				ps.close();
			}
			// Reached only after every write above succeeded; the catch path calls anulaSQL
			// instead, so both write paths end on the shared Conexao state.
			Conexao.arquivaSQL();
			// The new-exam table is printed only when at least one exam was inserted.
			if (examesAdicionados.size()>0) {
				this.setTextoInformacoes("+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+");
				this.setTextoInformacoes("\n|" + Funcoes.preencheVazio("Novos exames", 58, Funcoes.DIREITA) + "|", false);
				this.setTextoInformacoes("\n|Código |" + Funcoes.preencheVazio("Descrição", 50, Funcoes.DIREITA) + "|", false);
				this.setTextoInformacoes("\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);
				for (String s : examesAdicionados) {
					this.setTextoInformacoes("\n" + s, false);
				}
				this.setTextoInformacoes("\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);
			}
			// Every entry excluirExames returns is printed, including those matched through the
			// external-lab mapping table.
			if (examesExcluidos.size()>0) {
				this.setTextoInformacoes("+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+");
				this.setTextoInformacoes("\n|" + Funcoes.preencheVazio("Exames excluidos", 58, Funcoes.DIREITA) + "|", false);
				this.setTextoInformacoes("\n|Código |" + Funcoes.preencheVazio("Descrição", 50, Funcoes.DIREITA) + "|", false);
				this.setTextoInformacoes("\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);
				for (ExameEvtevex e : examesExcluidos) {
					this.setTextoInformacoes("\n|" + Funcoes.preencheVazio(e.getExame(), 7, SwingConstants.LEFT) + 
						"|" + Funcoes.preencheVazio(e.getExame(), 50, SwingConstants.LEFT) + "|", false);
				}
				this.setTextoInformacoes("\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);
			}
			this.setTextoInformacoes("\nImportação finalizada", false);
			retorno = true;
			Funcoes.mensagem(this, "Importação finalizada com sucesso!!!", Funcoes.MENSAGEM_AVISO);
		} catch (Exception e) {
			retorno = false;
			try {
				Conexao.anulaSQL();
			}
			catch (Exception e1) {}
			// Any exception, including a NumberFormatException from excluirExames, ends here with
			// retorno false.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoEvtevex (241)");
		}
		System.gc();
		return retorno;
	}
	
	/**
	 * Reads the examesexcluir block, where each excluir entry carries a codigo and an optional
	 * material. For each entry it looks up the local description, deletes examematcoletalabexterno
	 * mappings whose stored external code and material match case-insensitively, then deletes from
	 * the imported tables. The returned list holds one entry per deleted mapping plus one per
	 * excluir entry.
	 */
	private ArrayList<ExameEvtevex> excluirExames(String xml, Statement st, String filial, String laeCodigo) throws SQLException {
		String exames = StringUtil.getValor(xml, "examesexcluir");
		ArrayList<ExameEvtevex> examesExcluidos = new ArrayList<ExameEvtevex>();
		if (Funcoes.textoVazio(exames))
			return examesExcluidos;
		// Mappings are loaded once, before the loop, so every excluir entry is compared against
		// the same snapshot.
		ArrayList<ExameEvtevex> examesEvtevex = getExamesEvtevex(st, filial, laeCodigo); 
		String[] examesExcluir = StringUtil.getValores(exames, "excluir");
		StringBuilder sql = new StringBuilder();
		for (String s : examesExcluir) {
			String codigo = StringUtil.getValor(s, "codigo");
			String material = StringUtil.getValor(s, "material");
			String descricao = "";
			sql.setLength(0);
			sql.append("select exa_descricao from exames where fil_codigo = ").append(Variaveis.filialPadrao);
			sql.append(" and exa_codigo = ?");
			PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
			ps.setString(1, codigo);
			ResultSet rs = ps.executeQuery();
			// Description stays empty when the code is absent from the local exames table.
			if (rs.next()) {
				descricao = rs.getString("exa_descricao");
			}
			rs.close();
			ps.close();
			for (ExameEvtevex e : examesEvtevex) {
				if (e.getExameLae().equalsIgnoreCase(codigo) && e.getMaterialLae().equalsIgnoreCase(material)) {
					sql.setLength(0);
					sql.append("delete from examematcoletalabexterno ");
					sql.append(" where fil_codigo = ");
					sql.append(Variaveis.filialPadrao);
					sql.append(" and exa_codigo = ?");
					// The mapping row's own local exam and material codes are used in the delete,
					// not the external ones from the listing.
					sql.append(" and mco_codigo = ").append(e.getMaterial());
					sql.append(" and lae_codigo = ").append(laeCodigo);
					ps = st.getConnection().prepareStatement(sql.toString());
					ps.setString(1, e.getExame());
					ps.execute();
					ps.close();
					examesExcluidos.add(new ExameEvtevex(e.getExame(), e.getMaterial(), descricao, laeCodigo, codigo, material));
				}
			}
			// With a material only that material row is removed and the exam row stays; without
			// one every material row is deleted first, then the exam row.
			if (!Funcoes.textoVazio(material)) {
				sql.setLength(0);
				sql.append("delete from examematcoletajalis ");
				sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				sql.append(" and lae_codigo = ").append(laeCodigo);
				sql.append(" and exa_codigo = ?");
				sql.append(" and mco_codigo = ?");
				ps = st.getConnection().prepareStatement(sql.toString());
				ps.setString(1, codigo);
				// material must parse as a long; any other text throws NumberFormatException,
				// which is not an SQLException and reaches importarArquivo's catch.
				ps.setLong(2, Long.parseLong(material.trim()));
				ps.execute();
				ps.close();
				examesExcluidos.add(new ExameEvtevex(codigo, material, descricao, laeCodigo, codigo, material));
			}
			else {
				sql.setLength(0);
				sql.append("delete from examematcoletajalis ");
				sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				sql.append(" and lae_codigo = ").append(laeCodigo);
				sql.append(" and exa_codigo = ?");
				ps = st.getConnection().prepareStatement(sql.toString());
				ps.setString(1, codigo);
				ps.execute();
				ps.close();
				sql.setLength(0);
				sql.append("delete from examesjalis ");
				sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				sql.append(" and lae_codigo = ").append(laeCodigo);
				sql.append(" and exa_codigo = ?");
				ps = st.getConnection().prepareStatement(sql.toString());
				ps.setString(1, codigo);
				ps.execute();
				ps.close();
				examesExcluidos.add(new ExameEvtevex(codigo, material, descricao, laeCodigo, codigo, material));
			}
		}
		return examesExcluidos;
	}
	
	/**
	 * Builds one ExameEvtevex per examematcoletalabexterno row of this lab that has mapping XML,
	 * pairing the local exam and material codes with the external codigoExame and codigoMaterial
	 * read from the exame element inside that XML.
	 */
	private ArrayList<ExameEvtevex> getExamesEvtevex(Statement st, String filial, String laeCodigo) throws SQLException {
		ArrayList<ExameEvtevex> examesEvtevex = new ArrayList<ExameEvtevex>();
		StringBuilder sql = new StringBuilder();
		sql.append("select fil_codigo, exa_codigo, mco_codigo, ele_xmllabexterno ");
		sql.append("from examematcoletalabexterno ");
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" and lae_codigo = ").append(laeCodigo);
		sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
		sql.append(" order by exa_codigo, mco_codigo ");
		ResultSet rs = st.executeQuery(sql.toString());
		while (rs.next()) {
			String xml = rs.getString("ele_xmllabexterno");
			// Second guard after the SQL filter: rows whose XML Funcoes.textoVazio reports empty
			// are skipped before parsing.
			if (Funcoes.textoVazio(xml))
				continue;
			xml = StringUtil.getValor(rs.getString("ele_xmllabexterno"), "exame");
			String exameLae = StringUtil.getValor(xml, "codigoExame");
			String materialLae = StringUtil.getValor(xml, "codigoMaterial");
			examesEvtevex.add(new ExameEvtevex(rs.getString("exa_codigo"), rs.getString("mco_codigo"), "", laeCodigo, exameLae, materialLae));			
		}
		return examesEvtevex;
	}

}
