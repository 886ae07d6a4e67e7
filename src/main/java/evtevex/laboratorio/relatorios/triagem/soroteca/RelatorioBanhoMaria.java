/*
 * Builds a preview report of the temperature readings recorded for water baths in the current
 * branch. The constructor registers filter widgets on the inherited report frame and registers
 * itself as the print listener. When print is pressed, imprimirPressionado checks the date and
 * time pairs and builds a parameterised SQL query from the filters. It then copies the rows into a
 * grid model keyed by the campos names, loads a layout stored in relatoriosistema under the access
 * module code, and passes layout, model and filter values to Gerador. If no preview opens, the
 * method re-enables the print button itself; otherwise the preview's close action does it.
 */
package evtevex.laboratorio.relatorios.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioBanhoMaria extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * These keys identify the filter widgets and are reused as the parameter names handed to the
	 * report layout.
	 */
	private static final String FILTRO_BANHO_MARIA = "filtroBanhoMaria";
	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
	private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
	private static final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
	private static final String FILTRO_INATIVO = "filtroInativo";
	private static final String FILTRO_TEMP_MINIMA = "filtroTempMinima";
	private static final String FILTRO_TEMP_MAXIMA = "filtroTempMaxima";
	
	private static final String[] camposBanhoMaria = new String[] {"codigoBanhoMaria","descricaoBanhoMaria","inativoBanhoMaria"};
	private static final String[] camposSetores = new String[] {"codigoSetor","descricaoSetor","siglaSetor"};
	private static final String[] camposTemperaturaBanhos = new String[] {"temperatura","dataHoraTemperatura","temperaturaMinima", "temperaturaMaxima","observacaoTemperaturaBanho"};
	
	/**
	 * The 11 names (3 bath, 3 sector, 5 reading) are the grid model columns and the configurator
	 * fields, and each must match an alias in the SELECT. Selected columns not listed here, such
	 * as the branch and user columns, are not copied into the model.
	 */
	private static final String[] campos = ArraysUtil.concatenar(ArraysUtil.concatenar(camposBanhoMaria,camposSetores),camposTemperaturaBanhos);

	public RelatorioBanhoMaria(){
		montaBarraDescricao("Relatório de Banhos-Maria","Listagem do registro de controle de temperatura de Banhos-Maria","relatorios/rel_temperatura_banho.jpg");
		adicionaRelatorioListener(this);
		
		// This is a lookup over banhomaria limited to the current branch. Its column 0
		// (ban_codigo) is what getSelecionadosFiltro(FILTRO_BANHO_MARIA, 0) returns when printing.
		adicionaItemFiltro(FILTRO_BANHO_MARIA, "Banhos-Maria", "banhomaria", " fil_codigo = "+Variaveis.filialPadrao, 1
				, new String[]{"ban_codigo","ban_descricao","ban_inativo"}
				, new String[]{"Código","Descrição","Inativo"}
				, new int[]{70,0,50});
		
		adicionaFiltroDecimal(FILTRO_TEMP_MINIMA, "Temp. Mínima", 12);
		adicionaFiltroDecimal(FILTRO_TEMP_MAXIMA, "Temp. Máxima", 12);
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final");
		adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora Inicial");
		adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora Final");
		adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
		adicionaFiltroCheck(FILTRO_INATIVO, "Mostrar Inativos", false);
		
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	/**
	 * Besides access control, this value is the rel_codigo used to fetch the report layout from
	 * relatoriosistema.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0890102000");
	}

	public static long getModuloConfigurar() {
		return Long.parseLong("0890102001");
	}

	public void imprimirPressionado() {
		boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
		// In interval mode a date and its time form one timestamp bound, and that bound is only
		// added when both parts are valid. A date typed without its time would otherwise be
		// dropped silently, so the user is stopped and the print button is re-enabled for a retry.
		if (intervaloHora) {
			if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
				Funcoes.mensagem(this, "O filtro de HORA INICIAL deve ser preenchido.",Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			} else if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && !getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
				Funcoes.mensagem(this, "O filtro de DATA INICIAL deve ser preenchido.",Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			} else if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty() && getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
				Funcoes.mensagem(this, "O filtro de HORA FINAL deve ser preenchido.",Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			} else if (getFiltroData(FILTRO_DATA_FINAL).isEmpty() && !getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
				Funcoes.mensagem(this, "O filtro de DATA FINAL deve ser preenchido.",Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
		}
		
		// This is set only after validation, so the early returns never leave a wait cursor
		// behind.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Statement st = Conexao.getStatement();
		// Values are added in the same order their ? placeholders are appended, and bound by
		// position later.
		List<String> valoresFiltro = new ArrayList<String>();
		StringBuilder buf = new StringBuilder();
		buf.append(" select a.ban_codigo 			as codigoBanhoMaria ");
		buf.append("       ,a.ban_descricao 	as descricaoBanhoMaria ");
		buf.append("       ,a.ban_inativo 		as inativoBanhoMaria ");
		buf.append("       ,a.set_codigo 			as codigoSetor ");
		buf.append("       ,set.set_descricao 	as descricaoSetor ");
		buf.append("       ,set.set_sigla 			as siglaSetor ");
		buf.append("       ,bat.bat_temperatura as temperatura ");
		buf.append("       ,bat.bat_tempminima 	as temperaturaMinima ");
		buf.append("       ,bat.bat_tempmaxima 	as temperaturaMaxima ");
		buf.append("       ,bat.bat_datahora 		as dataHoraTemperatura ");
		buf.append("       ,bat.usr_codigo 			as codigoUsuarioTemperatura ");
		buf.append("       ,bat.bat_observacao  as observacaoTemperaturaBanho ");
		buf.append(" , ");
		buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, "
				+ "filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, "
				+ "filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, "
				+ "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, "
				+ "filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, "
				+ "cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
				+ "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");	
		buf.append("  from banhomaria a ");
		// An inner join, so a bath with no readings yields no rows.
		buf.append("  join banhomariatemperatura bat on a.fil_codigo = bat.fil_codigo and a.ban_codigo = bat.ban_codigo ");
		// A left join, so a bath without a matching sector still appears with null sector fields.
		buf.append("  left join setores set on a.fil_codigo = set.fil_codigo and a.set_codigo = set.set_codigo ");
		
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
				+ "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
				+ "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");		
		
		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		// This is null when nothing is selected, and then no bath code restriction is added.
		String[] banhoMaria = getSelecionadosFiltro(FILTRO_BANHO_MARIA, 0);
		if (banhoMaria != null) {
			buf.append(" and a.ban_codigo in (");
			for (int i = 0; i < banhoMaria.length; i++) {
				buf.append(banhoMaria[i]);
				if (i < banhoMaria.length-1) {
					buf.append(",");
				}
			}
			buf.append(")");
		}
		// Inactive baths are excluded unless "Mostrar Inativos" is checked.
		if (!getFiltroCheck(FILTRO_INATIVO)) {
			buf.append(" and a.ban_inativo = false ");
		}
		// Temperatures are bound as text and cast to numeric in SQL. An empty field adds no bound.
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_TEMP_MINIMA))) {
			buf.append(" and bat.bat_temperatura >= cast(? as numeric) ");
			valoresFiltro.add(getFiltroDecimal(FILTRO_TEMP_MINIMA));
		}
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_TEMP_MAXIMA))) {
			buf.append(" and bat.bat_temperatura <= cast(? as numeric) ");
			valoresFiltro.add(getFiltroDecimal(FILTRO_TEMP_MAXIMA));
		}
		// Date and time merge into one "yyyy-MM-dd time" timestamp compared with the reading
		// truncated to the minute. So a reading 45 seconds into the final minute still satisfies
		// the end bound.
		if (intervaloHora) {
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
				buf.append(" and date_trunc('minute', bat.bat_datahora) >= cast(? as timestamp) ");
				valoresFiltro.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL));
			}
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
				buf.append(" and date_trunc('minute', bat.bat_datahora) <= cast(? as timestamp) ");
				valoresFiltro.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL));
			}
		} else {
			// Without interval mode, date and time filter separately. Start 08:00 and end 10:00
			// over several days keeps only readings between those hours on each day, not one
			// continuous span.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				buf.append(" and cast(bat.bat_datahora as date) >= cast(? as date) ");
				valoresFiltro.add(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
			}
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				buf.append(" and cast(bat.bat_datahora as date) <= cast(? as date) ");
				valoresFiltro.add(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
			}
			if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
				buf.append(" and cast(bat.bat_datahora as time) >= cast(? as time) ");
				valoresFiltro.add(getFiltroHora(FILTRO_HORA_INICIAL));
			}
			if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
				// The reading is truncated to the minute before comparing, so readings within the
				// end minute are kept.
				buf.append(" and cast(date_trunc('minute',bat.bat_datahora) as time) <= cast(? as time) ");
				valoresFiltro.add(getFiltroHora(FILTRO_HORA_FINAL));
			}
		}
		// Rows come grouped by bath, each in chronological order of reading.
		buf.append(" order by a.ban_codigo, bat.bat_datahora ");
		PreparedStatement ps = null;
		try {
			ps = st.getConnection().prepareStatement(buf.toString());
			for (int i = 0; i < valoresFiltro.size(); i++) {
				// JDBC parameter indexes are 1-based.
				ps.setString(i + 1, valoresFiltro.get(i));
			}
			ResultSet rs = ps.executeQuery();
			// The first next() separates the empty case, which shows a warning instead of the
			// report.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					Object[] linha = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						// The inactive flag is turned into "Sim"/"Não" text. Every other column is
						// copied unchanged into the model column of the same name.
						if (campos[i].equals("inativoBanhoMaria")) {
							linha[i] = rs.getBoolean(campos[i]) ? "Sim" : "Não";
						} else {
							linha[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
						}
					}
					modelo.addLine(linha);
				} while (rs.next());
				
				// The buffer is reused for the layout lookup, which runs on the plain statement st
				// rather than ps.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					// The target printer comes from the local parameter impressoraRelatorio.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.0f);
					// Closing the preview clears the central panel and re-enables printing,
					// because the success path does not re-enable the button itself.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// Filter values are passed exactly as typed, and the check boxes are passed as
					// "Sim"/"Não" text.
					Map<String, Object> parametros = new HashMap<String, Object>();					
					parametros.put(FILTRO_TEMP_MINIMA, getFiltroDecimal(FILTRO_TEMP_MINIMA));
					parametros.put(FILTRO_TEMP_MAXIMA, getFiltroDecimal(FILTRO_TEMP_MAXIMA));
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					parametros.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
					parametros.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
					parametros.put(FILTRO_INTERVALO_HORA, getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não");
					parametros.put(FILTRO_INATIVO, getFiltroCheck(FILTRO_INATIVO) ? "Sim" : "Não");
					buf.delete(0, buf.length());
					// Selected codes are joined with ", " for display. With no selection the
					// parameter is an empty string.
					if (banhoMaria != null) {
						for (int i=0; i<banhoMaria.length; i++) {
							buf.append(banhoMaria[i]);
							if (i < banhoMaria.length-1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_BANHO_MARIA, buf.toString());
					
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					panelCentro.revalidate();
				} else {
					// When no layout row exists for the module code, the button is re-enabled
					// without any message.
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.",Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(RelatorioBanhoMaria.this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(RelatorioBanhoMaria.this, e.getMessage(), e.getStackTrace());
				}
			}
			Conexao.fecharStatement(st);
		}
		// This runs after the try block, so the cursor is restored on every path that got past
		// validation.
		setCursor(Cursor.getDefaultCursor());
	}

}
