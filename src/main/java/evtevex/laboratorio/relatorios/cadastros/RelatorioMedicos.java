/*
 * Builds a printable listing of the doctors registered in the default branch. When the branch type
 * is "A" the labels say collectors instead. The constructor picks a cadastro or mala-direta
 * variant, registers the filter widgets on the FrmRelPadrao base and registers itself as the print
 * listener. imprimirPressionado reads those filters back and builds one SQL query with positional
 * parameters. It copies each row into a ModeloGridTable keyed by campos, loads the layout XML from
 * relatoriosistema under the code from getModuloAcesso, and passes both to Gerador for a preview
 * inside panelCentro.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.CBOS;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RelatorioMedicos extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Values for the constructor's tipo. Both the constructor and getModuloAcesso treat any value
	 * other than TIPO_CADASTRO as mala-direta.
	 */
	public static int TIPO_CADASTRO   = 1;
	public static int TIPO_MALADIRETA = 2;
	private int tipoRelatorio = TIPO_CADASTRO;

	/**
	 * Labels for the order combo. imprimirPressionado sorts by name only when the selection equals
	 * ordem[1]; otherwise it sorts by council, number and UF.
	 */
	private final String [] ordem = {"Crm", "Nome"};
	/**
	 * Passed to setModuloConfigurar for the cadastro variant; the mala-direta variant uses the
	 * code on the next constant.
	 */
	private final long ACESSO_CONFIGURAR_CADASTRO  = Long.parseLong("0811500201");
	
	private final long ACESSO_CONFIGURAR_MALADIRETA  = Long.parseLong("0890400101");
	/**
	 * Keys under which the constructor registers each filter. imprimirPressionado reads the
	 * filters back by the same keys, so both places must use the same string.
	 */
	private final String FILTRO_ESTADO            = "filtroEstado";
	private final String FILTRO_CIDADE            = "filtroCidade";
	private final String FILTRO_MEDICO            = "filtroMedico";
	private final String FILTRO_DIANASCIMENTO     = "filtroDiaNascimento";
	private final String FILTRO_MESNASCIMENTO     = "filtroMesNascimento";
	private final String FILTRO_ANONASCIMENTO     = "filtroAnoNascimento";
	private final String FILTRO_ESPECIALIDADE     = "filtroEspecialidade";
	private final String FILTRO_EMAIL             = "filtroEmail";
	private final String FILTRO_ORDEM             = "ordemRelatorio";
	/**
	 * Also the last name in campos. The row loop fills this field with a computed title, because
	 * the query selects no column under this alias.
	 */
	private final String TITULO_RELATORIO		  = "tituloRelatorio";
	private final String FILTRO_CONSELHO 		= "filtroConselho";
	private final String FILTRO_REMOVERINATIVO     = "filtroRemoverInativo";
	private final String FILTRO_SOMENTEINATIVO    = "filtroSomenteInativo";
	private final String [] estados = ArraysUtil.concatenar(new String [] {"Todos"}, ConstantesGerais.ESTADOS);

	/**
	 * Initial instances only. The constructor replaces both with the checkboxes returned by
	 * adicionaRetornaFiltroCheck, and the listeners and the query read those replacements.
	 */
	private JCheckBox checkRemoverInativos = new JCheckBox();
	private JCheckBox checkSomenteInativos = new JCheckBox();
	
	/**
	 * Grid column names: the branch fields from Constantes.CAMPOS_FILIAL, then the doctor fields.
	 * Rows are filled by calling rs.getObject or rs.getString with these names, so each name
	 * except tituloRelatorio must equal a column alias in the query. The configurator receives the
	 * same list.
	 */
	protected static final String [] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
										        						"conselhoMedico",
										        						"crmMedico",
										        						"ufMedico",
																		"nomeMedico",
																		"abreviaturaMedico",
																		"observacaoMedico",
																		"tipoMedico",
																		"comissaoMedico",
																		"cepMedico",
																		"complementoMedico",
																		"enderecoMedico",
																		"celularMedico",
																		"faxMedico",
																		"dataNascimentoMedico",
																		"medicoInativo",
																		"cpfMedico",
																		"codigoCBOSMedico",
																		"descricaoCBOSMedico",
																		"foneMedico",
																		"emailMedico",
																		"siteMedico",
																		"senhaWebMedico",
																		"codigoCidadeMedico",
																		"descricaoCidadeMedico",
																		"estadoCidadeMedico",
																		"codigoBairroMedico",
																		"descricaoBairroMedico",
																		"codigoEspecialidade",
																		"descricaoEspecialidade",
																		"numeroEnderecoMedico",
																		"tipoLogradouroMedico",
																		"tituloRelatorio"} );

	/**
	 * Sets up the header, the filters and the access codes for the given variant. descricao
	 * ("Coletadores" or "Médicos") feeds the header texts and labels the advanced doctor filter.
	 */
	public RelatorioMedicos(int tipo) {
		this.setName("RelatorioMedicos");
		tipoRelatorio = tipo;
		
		String descricao = isAlimentos() ? "Coletadores" : "Médicos";
		String imagemCadastro = isAlimentos() ? "relatorios/rel_coletador.jpg"
											 : "relatorios/rel_medico.jpg";
		String imagemMala = isAlimentos() ? "relatorios/mala_direta_medico.jpg"
											 : "relatorios/mala_direta_coletador.jpg";
		
		// For example, a branch whose type is not "A" in cadastro mode shows "Relatório de
		// médicos" with the rel_medico image.
		if (tipo == TIPO_CADASTRO)
			montaBarraDescricao("Relatório de " + descricao.toLowerCase(),
						        "Listagem dos " + descricao.toLowerCase() + " cadastrados",
						        imagemCadastro);
		else
			montaBarraDescricao("Mala-direta de " + descricao.toLowerCase(),
						        "Listagem dos " + descricao.toLowerCase() + " cadastrados para mala-direta",
						        "relatorios/mala_direta_medico.jpg");

		// Registers this form as the ImprimirRelatorioListener, whose imprimirPressionado method
		// below builds and shows the report.
		this.adicionaRelatorioListener(this);

		// Advanced filter over the medico table, limited to the default branch.
		// imprimirPressionado reads columns 0, 1 and 2 of the selections (conselho, número, UF) as
		// three parallel arrays that together identify each chosen doctor.
		this.adicionaItemFiltroAvancado(FILTRO_MEDICO, descricao, "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String [] {"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[] { "Conselho", "Número", "UF", "Nome" }, new int [] {30, 70, 30, 0}, false, new int[] {0,1,2});
		// imprimirPressionado reads column 0 (esp_codigo) of the selections and writes it into an
		// IN list without quotes. The same applies to the city filter below.
		this.adicionaItemFiltro (FILTRO_ESPECIALIDADE, "Especialidade", "especialidades", "fil_codigo = " + Variaveis.filialPadrao, 1, new String [] {"esp_codigo", "esp_descricao"}, new String[] { "Código", "Descrição" }, new int [] {70, 0});
		this.adicionaItemFiltro (FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1, new String [] {"cid_codigo", "cid_nome"}, new String[] { "Código", "Nome" }, new int [] {70, 0});
		this.adicionaItemFiltro (FILTRO_CONSELHO, "Conselho", ConstantesGerais.CONSELHOS, new String [] {"Conselho"});
		// Day and year are numeric fields. Each one becomes a condition only when its text passes
		// Funcoes.isNumeric.
		this.adicionaFiltroNumero(FILTRO_DIANASCIMENTO, "Dia anivers.:", 2);
		// A blank entry sits at index 0. The selected index is therefore used as the month number,
		// with 1 for the first entry of MESES_ANO, and 0 adds no condition.
		this.adicionaFiltroCombo (FILTRO_MESNASCIMENTO, "Mês anivers.:", ArraysUtil.concatenar(new String[]{" "}, ConstantesGerais.MESES_ANO), 0);
		this.adicionaFiltroNumero(FILTRO_ANONASCIMENTO, "Ano anivers.:", 4);
		this.adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", estados, 0);
		this.adicionaFiltroCombo(FILTRO_ORDEM , "Ordem:", ordem, 0);
		this.adicionaFiltroCheck (FILTRO_EMAIL , "Médico com e-mail", false);
		checkRemoverInativos = this.adicionaRetornaFiltroCheck(FILTRO_REMOVERINATIVO, "Remover inativos", false);
		checkSomenteInativos = this.adicionaRetornaFiltroCheck(FILTRO_SOMENTEINATIVO, "Somente inativos", false);
			
		// The two inactive checkboxes exclude each other: selecting one clears the other. The
		// query therefore does not combine "not a.med_inativo" with "a.med_inativo".
		checkRemoverInativos.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if (checkRemoverInativos.isSelected())
					checkSomenteInativos.setSelected(false);
			} 
		});
		checkSomenteInativos.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if (checkSomenteInativos.isSelected())
					checkRemoverInativos.setSelected(false);
			} 
		});
						
		// The configuration code follows the variant, as the access code from getModuloAcesso
		// does.
		if (tipo == TIPO_CADASTRO) {
			this.setModuloConfigurar(ACESSO_CONFIGURAR_CADASTRO);
		}
		else { 
			this.setModuloConfigurar(ACESSO_CONFIGURAR_MALADIRETA);		
		} 
		this.setModuloAcesso(getModuloAcesso(tipoRelatorio));
		this.setCamposConfigurador(campos);
	} 

	/**
	 * True when Variaveis.tipoFilialPadrao equals "A". This switches the labels and the report
	 * title from doctors to collectors.
	 */
	private boolean isAlimentos() {
		return Variaveis.tipoFilialPadrao.equals("A");
	}

	/**
	 * Shows the wait cursor while it runs. It builds and runs the filtered query, fills the grid
	 * and opens the preview. Exceptions are caught inside, so the default cursor is restored on
	 * every path.
	 */
	public void imprimirPressionado() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// This statement supplies the connection for the prepared query. It also runs the
			// layout lookup, and Conexao.fecharStatement closes it.
			Statement st = Conexao.getStatement();

			// Each column is aliased to a name in campos. med_cbo is selected twice, so
			// descricaoCBOSMedico still holds the raw code when no CBO description is looked up.
			StringBuilder buf = new StringBuilder("select a.med_conselho as conselhoMedico, a.med_crm as crmMedico, a.med_uf as ufMedico, a.med_nome as nomeMedico, ");
			buf.append("a.med_abrev as abreviaturaMedico, a.med_observ as observacaoMedico, a.med_tipo as tipoMedico, ");
			buf.append("a.med_comissao as comissaoMedico, a.med_cep as cepMedico, a.med_complemento as complementoMedico, ");
			buf.append("a.med_endereco as enderecoMedico, a.med_celular as celularMedico, a.med_fax as faxMedico, ");
			buf.append("a.med_numeroendereco as numeroEnderecoMedico, a.med_tipologradouroendereco as tipoLogradouroMedico, ");
			buf.append("a.med_cpf as cpfMedico, a.med_cbo as codigoCBOSMedico, a.med_cbo as descricaoCBOSMedico, ");
			buf.append("a.med_fone as foneMedico, a.med_email as emailMedico, a.med_site as siteMedico, a.med_senhaweb as senhaWebMedico, ");
			buf.append("a.med_datanascimento as dataNascimentoMedico, a.med_inativo as medicoInativo, ");
			buf.append("es.esp_codigo as codigoEspecialidade, es.esp_descricao as descricaoEspecialidade, ");
			buf.append("u.cid_codigo as codigoCidadeMedico, u.cid_nome as descricaoCidadeMedico, u.cid_uf as estadoCidadeMedico, ");
			buf.append("t.bai_codigo as codigoBairroMedico, t.bai_descricao as descricaoBairroMedico, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

			buf.append("from medico a ");
			// Left joins keep doctors that have no specialty, city or neighbourhood. A doctor with
			// several specialties appears once per specialty.
			buf.append("left join medicoespecialidades me on a.fil_codigo = me.fil_codigo and a.med_conselho = me.med_conselho and a.med_crm = me.med_crm and a.med_uf = me.med_uf ");
			buf.append("left join especialidades es on me.fil_codigo = es.fil_codigo and me.esp_codigo = es.esp_codigo ");
			buf.append("left join cidades u on a.fil_codigo = u.fil_codigo and a.cid_codigo = u.cid_codigo ");
			buf.append("left join bairro t on a.fil_codigo = t.fil_codigo and a.bai_codigo = t.bai_codigo ");
			// The branch columns repeat on every row, so the layout can print the branch header
			// from any row.
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			// Every row is limited to the default branch, and each later filter is appended as "
			// and ...".
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao); 
			
			// Values for the ? markers, bound in the order they are added. Each add must follow
			// the order in which its marker is written into buf.
			List<String> parametros = new ArrayList<String>();
			String [] especialidade = this.getSelecionadosFiltro(FILTRO_ESPECIALIDADE, 0);
			// A null selection adds no condition. The specialty codes go directly into the SQL
			// text, for example "in (3, 7)".
			if (especialidade != null) {
				buf.append(" and me.esp_codigo in (");
				for (int i = 0; i < especialidade.length; i++) {
					buf.append(especialidade[i]);
					if (i < especialidade.length-1) buf.append(", ");
				}
				buf.append(")");
			}
			// Council values are bound as parameters: two selections yield "in (?, ?)" and add two
			// entries to parametros.
			String [] conselho = this.getSelecionadosFiltroArray(FILTRO_CONSELHO);
			if (conselho != null) {
				buf.append(" and a.med_conselho in (");
				for (int i = 0; i < conselho.length; i++) {
					buf.append("?");
					parametros.add(conselho[i]);
					if (i < conselho.length-1) buf.append(", ");
				}
				buf.append(")");
			}
			
			// Three parallel arrays in which index i of each identifies one doctor. Only medico is
			// checked for null, so conselhos and uf must be at least as long whenever medico is
			// set. Two doctors yield two OR'ed triples and add six parameters.
			String [] conselhos = this.getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
			String [] medico = this.getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
			String [] uf     = this.getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
			if (medico != null) {
				buf.append(" and (");
				for (int i = 0; i < medico.length; i++) {
					buf.append("(a.med_conselho = ? and a.med_crm = ? and a.med_uf = ?)");
					parametros.add(conselhos[i]);
					parametros.add(medico[i]);
					parametros.add(uf[i]);
					if (i < medico.length-1) buf.append("  or ");
				}
				buf.append(")");
			}
			
			String [] cidade = this.getSelecionadosFiltro(FILTRO_CIDADE, 0);
			if (cidade != null) {
				buf.append(" and a.cid_codigo in (");
				for (int i = 0; i < cidade.length; i++) {
					buf.append(cidade[i]);
					if (i < cidade.length-1) buf.append(", ");
				}
				buf.append(")");
			}
			
			if (!this.getFiltroCombo(FILTRO_ESTADO).equals(estados[0])) {
				buf.append(" and a.med_uf = ?");
				parametros.add((String) this.getFiltroCombo(FILTRO_ESTADO));
			}

			// Day and year are appended as SQL text once isNumeric passes; the month uses the
			// combo index.
			if (Funcoes.isNumeric(this.getFiltroNumero(FILTRO_DIANASCIMENTO)))
				buf.append(" and extract(day from a.med_datanascimento) = ").append(this.getFiltroNumero(FILTRO_DIANASCIMENTO));
			if (Funcoes.isNumeric(this.getFiltroNumero(FILTRO_ANONASCIMENTO)))
				buf.append(" and extract(year from a.med_datanascimento) = ").append(this.getFiltroNumero(FILTRO_ANONASCIMENTO));
			if (this.getFiltroComboIndice(FILTRO_MESNASCIMENTO) > 0)
				buf.append(" and extract(month from a.med_datanascimento) = ").append(this.getFiltroComboIndice(FILTRO_MESNASCIMENTO));
			// Keeps only doctors whose e-mail is non-null and not blank after trimming.
			if (this.getFiltroCheck(FILTRO_EMAIL))
				buf.append(" and (a.med_email is not null and trim(a.med_email) <> '') ");
			
			if ((checkRemoverInativos.isSelected()))
				buf.append(" and not a.med_inativo ");
			if (checkSomenteInativos.isSelected())
				buf.append(" and a.med_inativo ");

			// Specialty is always the first sort key, so each doctor's rows are grouped by
			// specialty. The Ordem combo then picks name or council, number and UF.
			buf.append(" order by me.esp_codigo, ");
			if (this.getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
				buf.append("a.med_nome");
			else
				buf.append("a.med_conselho, a.med_crm, a.med_uf");

			// Every parameter is bound as a string, in list order, starting at position 1.
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			for (int i = 0; i < parametros.size(); i++)
				ps.setString(i + 1, parametros.get(i));
			ResultSet rs = ps.executeQuery();
			// The first next() both tests for data and moves to the first row, which is why a
			// do-while loop follows.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					Object [] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						// Per-field conversions. Tipos maps the street type and the doctor type.
						// CBOS.getCBO supplies the CBO description only when the code is not
						// blank. The title comes from isAlimentos, and every other field is the
						// raw column value.
						if (campos[i].equalsIgnoreCase("tipoLogradouroMedico"))
							o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
						else if  (campos[i].equals("tipoMedico"))
							o[i] = Tipos.tipoMedico(rs.getString("tipoMedico"));
						else if (campos[i].equals("descricaoCBOSMedico") && !Funcoes.textoVazio(rs.getString("codigoCBOSMedico")))
							o[i] = CBOS.getCBO(rs.getString("codigoCBOSMedico"));
						else if (campos[i].equals(TITULO_RELATORIO)){
							String titulo="Relatório de Médicos";
							if (this.isAlimentos()){
								titulo= "Relatório de Coletadores";
							}
							o[i] = titulo;
						} else
							o[i] = rs.getObject(campos[i]);
					}
					modelo.addLine(o);
				} while (rs.next());

				// buf is reused for the layout lookup. The layout is keyed by
				// getModuloAcesso(tipoRelatorio), so each variant loads its own layout.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso(tipoRelatorio));
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					// The printer comes from the local parameter "impressoraRelatorio". The
					// preview opens at 50% zoom inside panelCentro.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(this.panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// When the preview closes, this clears it and re-enables the print button. On
					// the success path this is the only place the button is re-enabled.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					// Variables for the layout. Each filter is described as comma-separated text,
					// or an empty string when nothing was selected. For example, doctor 123 from
					// SP under council CRM becomes "CRM: 123 [SP]".
					Map<String,Object> var = new HashMap<String,Object>();
					var.put("ordemRelatorio", this.getFiltroCombo(FILTRO_ORDEM));
					var.put("filtroEstado", this.getFiltroCombo(FILTRO_ESTADO));
					buf.delete(0, buf.length());
					if (especialidade != null) {
						for (int i = 0; i < especialidade.length; i++) {
							buf.append(especialidade[i]);
							if (i < especialidade.length-1) buf.append(", ");
						}
					} 
					var.put("filtroEspecialidade", buf.toString());
					buf.delete(0, buf.length());
					if (cidade != null) {
						for (int i = 0; i < cidade.length; i++) {
							buf.append(cidade[i]);
							if (i < cidade.length-1) buf.append(", ");
						}
					}
					var.put("filtroCidade", buf.toString());
					buf.delete(0, buf.length());
					if (medico != null) {
						for (int i = 0; i < medico.length; i++) {
							buf.append(conselhos[i])
							   .append(": ");
							buf.append(medico[i]);
							buf.append(" [");
							buf.append(uf[i]);
							buf.append("]");
							if (i < medico.length-1) buf.append(", ");
						}
					}
					
					var.put("filtroMedico", buf.toString());
					// Starts with the doctors title and switches to collectors for "A" branches,
					// matching the title placed in each row.
					var.put("tituloRelatorio", "Relatório de Médicos");
					if (this.isAlimentos()){
							var.put("tituloRelatorio", "Relatório de Coletadores");
					}
					
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// No layout row for this code: no preview is shown, and only the print button
					// is re-enabled.
					habilitaBotaoImprimir(true);
				}			
			} else {
				// The query returned no rows, so a warning is shown instead of a preview.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			rs.close();
			ps.close();
			Conexao.fecharStatement(st);
		} catch(Exception ex) {
			// Any exception from the query, the row mapping or the generator ends here. Its
			// message is shown and the print button is re-enabled.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Returns the access module code for the variant, which also serves as rel_codigo for the
	 * layout lookup. Any tipo other than TIPO_CADASTRO returns the mala-direta code.
	 */
	public static long getModuloAcesso(int tipo){
		if (tipo == TIPO_CADASTRO)
			return Long.parseLong("0811500200");
		else
			return Long.parseLong("0890400100");
	}
}
