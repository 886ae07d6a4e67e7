/*
 * Builds a report window that lists the sectors of the current branch. The constructor registers
 * the window as its own print listener, adds an order combo, and sets the access code,
 * configurator code and field list. When print is pressed, imprimirPressionado queries the sectors
 * together with their user and branch data and copies each row into a grid model, one column per
 * name in campos. It then loads the layout XML stored under getModuloAcesso and hands both to
 * Gerador, which shows a preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe de impressão de setores.
 *
 */
public class RelatorioSetores extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Key of the order combo; the chosen label is also passed to Gerador under this same key as a
	 * report variable.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";

	/**
	 * Only a selection equal to ordem[1] sorts by description; any other value sorts by code.
	 */
	private final String[] ordem = { "Código", "Descrição" };

	/**
	 * Given to setModuloConfigurar; it differs from the value of getModuloAcesso only in its last
	 * digit.
	 */
	private final long ACESSO_CONFIGURAR = Long.parseLong("0811900301");

	/**
	 * Grid columns: branch names first, then sector names. Each name must match a SQL alias in
	 * imprimirPressionado, because values are read with rs.getObject(name). Under JDBC an unknown
	 * label throws, and the catch block reports it.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(
			Constantes.CAMPOS_FILIAL,
			new String[] { 
					"codigoSetor",
					"descricaoSetor",
					"responsavelSetor",
					"corSetor",
					"siglaSetor",
					"codigoUsuario",
					"nomeUsuario",
					"usuarioMensagemRetificado"
			});

	public RelatorioSetores() {

		// Nome identificador para o Controlador de Relatórios e Mensagens
		// do usuário
		setName("RelatorioSetores");

		montaBarraDescricao("Relatório de setores",
				"Listagem dos setores cadastrados", "relatorios/rel_setor.jpg");
		// adicionando listeners
		this.adicionaRelatorioListener(this);

		// Index 0 makes "Código" the initial choice.
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		// habilitando visual configuratório de colunas
		setModuloConfigurar( ACESSO_CONFIGURAR );
		// The same code later selects the layout row in relatoriosistema.
		setModuloAcesso(this.getModuloAcesso());
		setCamposConfigurador(campos);
	}
	

	@Override
	public void imprimirPressionado() {
		// The cursor is reset after the try/catch, so it returns to default on success and on
		// error alike.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder();
			buf.append("select a.set_codigo as codigoSetor, a.set_descricao as descricaoSetor, ");
			buf.append("a.set_responsavel as responsavelSetor, a.set_cor as corSetor, a.set_sigla as siglaSetor, ");
			buf.append("b.usr_codigo as codigoUsuario, b.usr_nome as nomeUsuario, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append(", ");
			// Campo computado ( múltiplos usuários filhos ) - usuários com alteração de mensagem retificada
			buf.append("(select string_agg(s.usr_codigo, ', ' order by upper(to_ascii(s.usr_codigo))) as usuarioMensagemRetificado from setoresusuario s where s.set_codigo = a.set_codigo group by s.set_codigo) ");
			buf.append("as usuarioMensagemRetificado ");
			buf.append("from setores a ");
			// Left joins keep sectors that have no user or no matching branch; those columns come
			// back null.
			buf.append("left join usuario b on a.usr_codigo = b.usr_codigo ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" order by ");
			// Compares the label text, so renaming ordem[1] without updating this check would
			// change the sort.
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
				buf.append("a.set_descricao");
			else
				buf.append("a.set_codigo");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// The first next() tests for emptiness, and the do-while keeps that first row.
			if (rs.next()) {
				// Monta um Modelo de Grade dos dados da Pesquisa
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					// Instâncias os objetos para correpondentes aos campos e
					// adiciona o objeto ao Modelo de Grade.
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						o[i] = rs.getObject(campos[i]);
					}
					modelo.addLine(o);
				} while (rs.next());

				// Executar do Gerador de Relatório
				buf.delete(0, buf.length());
				// Re-executing st closes the sector ResultSet under JDBC, which is safe here
				// because it has already been fully read.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// On a shown preview, this close action is the only place the button is
					// enabled again.
					gerador.setAcaoFechar(new Runnable() {

						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					Map<String, Object> var = new HashMap<>();
					var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// With no stored layout the button is re-enabled silently, without a message.
					habilitaBotaoImprimir(true);
				}

			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.",
						Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			// rs is the layout result here if data existed, otherwise the empty sector result.
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Static, so the constructor's this.getModuloAcesso() resolves to this class's value.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0811900300");
	}
	

}
