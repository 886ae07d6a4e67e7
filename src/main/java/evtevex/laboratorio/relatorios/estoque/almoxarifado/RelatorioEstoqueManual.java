/*
 * Builds a manual stock-maintenance report for a chosen period. The constructor registers the
 * filter widgets on the standard report form and sets this object as its print listener. When
 * print is pressed, imprimirPressionado turns the current filter values into one SQL query over
 * manual stock entries, their material lines and lookup tables, and copies the rows into a grid
 * model in the order of campos. It then loads the report layout XML from relatoriosistema, keyed
 * by getModuloAcesso, and has Gerador preview it inside panelCentro with the filter values as
 * parameters.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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

public class RelatorioEstoqueManual extends FrmRelPadrao
	implements ImprimirRelatorioListener
{
	/**
	 * These keys are shared by the filter widgets and the report parameter map, so each filter
	 * value reaches the layout under the same name it was registered with.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_USUARIO = "filtroUsuario";
	private final String FILTRO_CELULA_ESTOQUE = "filtroCelulaEstoque";
	private final String FILTRO_OPERACAO = "filtroOperacao";
	/**
	 * Index 0 means no operation filter. Indexes 1 to 4 line up with codes I, B, A and N in the
	 * chain of checks in imprimirPressionado, so reordering this array changes which code each
	 * label filters on.
	 */
	private final String[] OPERACOES = {"Todas", Tipos.getTipoOperacaoEstoque("I"),
		Tipos.getTipoOperacaoEstoque("B"), Tipos.getTipoOperacaoEstoque("A"),
		Tipos.getTipoOperacaoEstoque("N")};

	/**
	 * Each name is read from the result set by label, so it has to appear as a column alias in the
	 * select built in imprimirPressionado. It also fixes the column order of the grid model.
	 */
	private static final String[] campos = ArraysUtil.concatenar( Constantes.CAMPOS_FILIAL,
		new String[] {
			"codigoManutencao", "dataHoraManutencao", "observacaoManutencao",
			"codigoRequisicaoEstoque",
			"codigoUsuarioManutencao", "descricaoUsuarioManutencao",
			"codigoMaterial", "descricaoMaterial", "valorUnitarioMaterial",
			"codigoCelulaEstoque", "descricaoCelulaEstoque",
			"tipoOperacaoManutencao", "quantidadeOperacaoManutencao",
			"codigoUnidadeMedida", "descricaoUnidadeMedida"
		});

	public RelatorioEstoqueManual()
	{
		super();

		montaBarraDescricao("Relatório de Manutenção de estoque", "Manutenção de estoque por período", "relatorios/rel_estoque_almoxarifado_manutencao.jpg");

		// The form calls imprimirPressionado back on this object when print is pressed.
		adicionaRelatorioListener(this);

		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{ "fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0} );
		adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{ "usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0} );
		// The cell list is restricted to cells of Variaveis.filialPadrao, as it is when the form
		// is built, whatever branches are later picked in the branch filter.
		adicionaItemFiltro(FILTRO_CELULA_ESTOQUE, "Célula Estoque", "celulaestoque", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{ "cel_codigo", "cel_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0} );

		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");

		// Starts at index 0, "Todas", so no operation filter applies until the user picks one.
		adicionaFiltroCombo(FILTRO_OPERACAO, "Operação:", OPERACOES, 0);

		// getModuloAcesso is also the rel_codigo used later to fetch the layout XML.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	@Override
	public void imprimirPressionado()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		ResultSet rs;

		try
		{
			StringBuilder buf = new StringBuilder();

			buf.append("select ");
			buf.append("a.etm_codigo as codigoManutencao, ");
			buf.append("a.etm_datahora as dataHoraManutencao, ");
			buf.append("a.etm_observacao as observacaoManutencao, ");
			buf.append("a.ree_codigo as codigoRequisicaoEstoque, ");
			buf.append("usr.usr_codigo as codigoUsuarioManutencao, ");
			buf.append("usr.usr_nome as descricaoUsuarioManutencao, ");
			buf.append("b.mat_codigo as codigoMaterial, ");
			buf.append("b.mat_descricao as descricaoMaterial, ");
			buf.append("b.mat_valorunit as valorUnitarioMaterial, ");
			buf.append("d.cel_codigo as codigoCelulaEstoque, ");
			buf.append("d.cel_descricao as descricaoCelulaEstoque, ");
			buf.append("c.emo_tipooperacao as tipoOperacaoManutencao, ");
			buf.append("c.emo_quantidade as quantidadeOperacaoManutencao, ");
			buf.append("e.unm_codigo as codigoUnidadeMedida, ");
			buf.append("e.unm_descricao as descricaoUnidadeMedida, ");
			// The branch, city and neighbourhood columns come from the left joins appended below
			// and fill the branch part of campos.
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("  from estoquemanual a ");
			// Left joins keep an entry that has no material lines, with nulls in the material,
			// cell, operation and unit columns. A cell or operation filter tests columns of c,
			// which then drops such rows.
			buf.append("  left join estoquemanualmaterial c on a.fil_codigo = c.fil_codigo and a.etm_codigo = c.etm_codigo ");
			buf.append("  left join material b on c.fil_codigo = b.fil_codigo and c.mat_codigo = b.mat_codigo ");
			buf.append("  left join celulaestoque d on c.fil_codigo = d.fil_codigo and c.cel_codigo = d.cel_codigo ");
			buf.append("  left join unidademedida e on b.fil_codigo = e.fil_codigo and b.unm_codigo = e.unm_codigo ");
			buf.append("  left join usuario usr on a.usr_codigo = usr.usr_codigo ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append(" where a.fil_codigo ");

			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

			// With nothing selected the query falls back to the default branch. For example,
			// selecting 1 and 3 gives "where a.fil_codigo in (1, 3)".
			if( filiais == null || filiais.length == 0 )
			{ buf.append(" = ").append(Variaveis.filialPadrao); }
			else
			{
				buf.append(" in (");

				for( int i=0; i<filiais.length; i++ )
				{
					buf.append(filiais[i]);
					if( i < filiais.length - 1 )
					{ buf.append(", "); }
				}
				buf.append(")");
			}

			String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);

			// User codes are written as quoted text literals, while branch and cell codes are
			// appended bare.
			if( usuario != null )
			{
				buf.append(" and a.usr_codigo in (");

				for( int i=0; i<usuario.length; i++ )
				{
					buf.append("'");
					// aspas simples duplicadas para não quebrar o literal SQL
					buf.append(usuario[i] == null ? null : usuario[i].replace("'", "''"));
					buf.append("'");

					if( i < usuario.length - 1 )
					{ buf.append(", "); }
				}
				buf.append(")");
			}

			String[] celulas = getSelecionadosFiltro(FILTRO_CELULA_ESTOQUE, 0);

			if( celulas != null )
			{
				buf.append(" and c.cel_codigo in (");

				for( int i=0; i<celulas.length; i++ )
				{
					buf.append(celulas[i]);

					if( i < celulas.length - 1 )
					{ buf.append(", "); }
				}
				buf.append(")");
			}

			// Only the date part of etm_datahora is compared, so both bounds cover whole days
			// inclusively. A date that fails verificaData leaves that side of the range open.
			if( Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) )
			{
				buf.append(" and cast(a.etm_datahora as date) >= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				buf.append("'");
			}

			if( Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) )
			{
				buf.append(" and cast(a.etm_datahora as date) <= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				buf.append("'");
			}

			// The combo text is compared with the labels in OPERACOES, so matching relies on Tipos
			// returning the same label here as at construction.
			if( getFiltroCombo(FILTRO_OPERACAO).equals(OPERACOES[1]) )
			{ buf.append(" and c.emo_tipooperacao = '").append("I").append("' "); }

			if( getFiltroCombo(FILTRO_OPERACAO).equals(OPERACOES[2]) )
			{ buf.append(" and c.emo_tipooperacao = '").append("B").append("' "); }
			else if( getFiltroCombo(FILTRO_OPERACAO).equals(OPERACOES[3]) )
			{ buf.append(" and c.emo_tipooperacao = '").append("A").append("' "); }
			else if( getFiltroCombo(FILTRO_OPERACAO).equals(OPERACOES[4]) )
			{ buf.append(" and c.emo_tipooperacao = '").append("N").append("' "); }

			// Ordering by branch and then entry keeps the lines of each maintenance entry
			// together, with materials sorted alphabetically inside it.
			buf.append(" order by a.fil_codigo, a.etm_codigo, b.mat_descricao ");

			rs = Conexao.executeQuery(st, buf.toString());

			// The loop is a do-while because this call has already moved to the first row.
			if( rs.next() )
			{
				ModeloGridTable modelo = new ModeloGridTable(campos);

				do
				{
					Object[] linha = new Object[campos.length];

					for( int i=0; i<campos.length; i++ )
					{
						// The operation code is swapped for its label from Tipos. A null code
						// leaves that cell null.
						if( campos[i].equals("tipoOperacaoManutencao") )
						{
							if( rs.getString("tipoOperacaoManutencao") != null )
							{ linha[modelo.findColumn(campos[i])] = Tipos.getTipoOperacaoEstoque(rs.getString("tipoOperacaoManutencao")); }
						}
						else
						{ linha[modelo.findColumn(campos[i])] = rs.getObject(campos[i]); }
					}
					modelo.addLine(linha);
				}
				while (rs.next());

				// buf and st are reused for the layout lookup. Running a new query on st replaces
				// the data result set, which by now has been fully copied into modelo.
				buf.delete(0, buf.length());

				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());

				rs = Conexao.executeQuery(st, buf.toString());

				if (rs.next())
				{
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1);
					// Closing the preview clears the panel and re-enables printing. After a
					// successful preview, this is where the button comes back.
					gerador.setAcaoFechar(new Runnable() { public void run()
					{
						panelCentro.removeAll();
						panelCentro.repaint();
						habilitaBotaoImprimir(true);
					} });

					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_OPERACAO, getFiltroCombo(FILTRO_OPERACAO));
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

					// Selections are passed to the layout as comma-separated text. An unselected
					// filter becomes an empty string, even where the query itself fell back to the
					// default branch.
					buf.delete(0, buf.length());
					if( filiais != null )
					{
						for(int i = 0; i < filiais.length; i++)
						{
							buf.append(filiais[i]);
							if( i < filiais.length-1 )
							{ buf.append(", "); }
						}
					}
					parametros.put(FILTRO_FILIAL, buf.toString());

					buf.delete(0, buf.length());
					if( usuario != null )
					{
						for(int i = 0; i < usuario.length; i++)
						{
							buf.append(usuario[i]);
							if( i < usuario.length-1 )
							{ buf.append(", "); }
						}
					}
					parametros.put(FILTRO_USUARIO, buf.toString());

					buf.delete(0, buf.length());
					if( celulas != null )
					{
						for(int i = 0; i < celulas.length; i++)
						{
							buf.append(celulas[i]);
							if( i < celulas.length-1 )
							{ buf.append(", "); }
						}
					}
					parametros.put(FILTRO_CELULA_ESTOQUE, buf.toString());

					// At this point rs is positioned on the layout row.
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);

					panelCentro.revalidate();
				}
				else
				{
					// When no layout is stored for the module code, nothing is shown and only the
					// button is re-enabled.
					habilitaBotaoImprimir(true);
				}
			}
			else
			{
				// The button is re-enabled here because no preview opens whose close action could
				// do it.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		}
		catch( Exception ex )
		{ ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace()); habilitaBotaoImprimir(true); }
		finally
		{
			// Both statements are closed whether the queries succeeded or threw.
			Conexao.fecharStatement(st, st2);
		}

		// This runs after the try statement on normal return and after a caught exception, since
		// the catch does not rethrow.
		setCursor(Cursor.getDefaultCursor());
	}

	public static long getModuloConfigurar()
	{ return Long.parseLong("0801001601"); }

	public static long getModuloAcesso()
	{ return Long.parseLong("0801001600"); }
}
