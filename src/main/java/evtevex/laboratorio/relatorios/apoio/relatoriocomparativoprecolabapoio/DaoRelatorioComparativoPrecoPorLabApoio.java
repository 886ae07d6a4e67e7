/*
 * Builds SQL from optional filter arrays, reads the price rows of the default filial
 * (Variaveis.filialPadrao), and folds them into one ComparativoPrecoPorLabApoioVO per exam and
 * collection material pair. gerarDados first runs montaSQL's query, then loads the support lab
 * list with montaSQLabExterno; a lab's position in that list fixes its slot number 1 to 5 in every
 * entry. Each row's lab code is matched against those slots and its price and deadline copied into
 * the entry's dadosPreco map. The filter setters must be called before gerarDados, since both
 * queries read the fields when built; getModeloRelatorio separately loads the stored report
 * template.
 */
package evtevex.laboratorio.relatorios.apoio.relatoriocomparativoprecolabapoio;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DaoRelatorioComparativoPrecoPorLabApoio {
	
	private String[] filtroFiliais;
	/**
	 * Lab, exam and sector filters: null means no restriction on that column; elements are written
	 * into the SQL as quoted literals with single quotes doubled.
	 */
	private String[] filtroLabExterno;
	private String[] filtroExames;
	private String[] filtroSetor;
	/**
	 * Compared only through toString, so any object whose text is "Descrição" (case ignored)
	 * selects sorting by exam description; null leaves the main query without ORDER BY.
	 */
	private Object filtroOrdem;
	
	public List<Object> gerarDados() throws SQLException{
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), montaSQL());
		List<Object> listaPrecos = new ArrayList<Object>();
		List<LabExterno> labExterno = montaSQLabExterno();
		// Empty strings mark that no row has been read yet, so the first row reuses the entry
		// created below instead of starting a new one.
		String codigoExameAnterior = "";
		String materialAnterior = "";
		// Grouping only merges consecutive rows, so rows of one exam and material must arrive
		// together; montaSQL adds ORDER BY only when filtroOrdem is set.
		ComparativoPrecoPorLabApoioVO comparativoPreco = new ComparativoPrecoPorLabApoioVO();
		comparativoPreco.setDadosPreco(new HashMap<String, String>());
		
		while(rs.next()){
			// a new entry starts whenever the exam or the collection material changes
			if(!Funcoes.textoVazio(codigoExameAnterior) && !Funcoes.textoVazio(materialAnterior) && 
					((codigoExameAnterior.equalsIgnoreCase(rs.getString("codigoExame")) && !materialAnterior.equalsIgnoreCase(rs.getString("codigoMaterialColeta"))) || 
							!codigoExameAnterior.equalsIgnoreCase(rs.getString("codigoExame")))){
				// Replaces the working entry; the previous one is already in listaPrecos, so it is
				// not added again here.
				comparativoPreco = new ComparativoPrecoPorLabApoioVO();
				comparativoPreco.setDadosPreco(new HashMap<String, String>());
			}
			
			// Writes every lab's identity into the current entry on each row, so each entry gets
			// the same slot layout; labs after the fifth get no slot. Example: labs A, B, C give
			// codigoApoio1=A, codigoApoio2=B, codigoApoio3=C and no keys for slots 4 and 5.
			for(int i = 0; i < labExterno.size(); i++){
				if(i == 0){
					comparativoPreco.getDadosPreco().put("descricaoApoio1", labExterno.get(i).getDescricao());
					comparativoPreco.getDadosPreco().put("protocoloApoio1", labExterno.get(i).getProtocolo());
					comparativoPreco.getDadosPreco().put("codigoApoio1", labExterno.get(i).getCodigo());
				} else if(i == 1){
					comparativoPreco.getDadosPreco().put("descricaoApoio2", labExterno.get(i).getDescricao());
					comparativoPreco.getDadosPreco().put("protocoloApoio2", labExterno.get(i).getProtocolo());
					comparativoPreco.getDadosPreco().put("codigoApoio2", labExterno.get(i).getCodigo());
				} else if(i == 2){
					comparativoPreco.getDadosPreco().put("descricaoApoio3", labExterno.get(i).getDescricao());
					comparativoPreco.getDadosPreco().put("protocoloApoio3", labExterno.get(i).getProtocolo());
					comparativoPreco.getDadosPreco().put("codigoApoio3", labExterno.get(i).getCodigo());
				} else if(i == 3){
					comparativoPreco.getDadosPreco().put("descricaoApoio4", labExterno.get(i).getDescricao());
					comparativoPreco.getDadosPreco().put("protocoloApoio4", labExterno.get(i).getProtocolo());
					comparativoPreco.getDadosPreco().put("codigoApoio4", labExterno.get(i).getCodigo());
				} else if(i == 4){
					comparativoPreco.getDadosPreco().put("descricaoApoio5", labExterno.get(i).getDescricao());
					comparativoPreco.getDadosPreco().put("protocoloApoio5", labExterno.get(i).getProtocolo());
					comparativoPreco.getDadosPreco().put("codigoApoio5", labExterno.get(i).getCodigo());
				}
			}
			
			// True only on the first row of a new exam and material pair: stores the header values
			// and zero defaults for all five slots, and adds the entry to the list once, before
			// its prices are filled by this and later rows.
			if(!codigoExameAnterior.equalsIgnoreCase(rs.getString("codigoExame")) || !materialAnterior.equalsIgnoreCase(rs.getString("codigoMaterialColeta"))){
				
				comparativoPreco.getDadosPreco().put("codigoExame", rs.getString("codigoExame"));
				comparativoPreco.getDadosPreco().put("codigoMaterialColeta", rs.getString("codigoMaterialColeta"));
				comparativoPreco.getDadosPreco().put("descricaoMaterialColeta", rs.getString("descricaoMaterialColeta"));
				comparativoPreco.getDadosPreco().put("descricaoExame", rs.getString("descricaoExame"));
				comparativoPreco.getDadosPreco().put("abreviaturaMaterialColeta", rs.getString("abreviaturaMaterialColeta"));
				comparativoPreco.getDadosPreco().put("valorApoio1", "0.000");
				comparativoPreco.getDadosPreco().put("prazoApoio1", "0");
				comparativoPreco.getDadosPreco().put("valorApoio2", "0.000");
				comparativoPreco.getDadosPreco().put("prazoApoio2", "0");
				comparativoPreco.getDadosPreco().put("valorApoio3", "0.000");
				comparativoPreco.getDadosPreco().put("prazoApoio3", "0");
				comparativoPreco.getDadosPreco().put("valorApoio4", "0.000");
				comparativoPreco.getDadosPreco().put("prazoApoio4", "0");
				comparativoPreco.getDadosPreco().put("valorApoio5", "0.000");
				comparativoPreco.getDadosPreco().put("prazoApoio5", "0");
				comparativoPreco.getDadosPreco().put("codigoFilial", rs.getString("fil_codigo"));
				// Every entry gets the text "0" as its id.
				comparativoPreco.getDadosPreco().put("id", String.valueOf(0));
				comparativoPreco.getDadosPreco().put("laboratorioExternoPadrao", rs.getString("laboratorioExternoPadrao"));
				listaPrecos.add(comparativoPreco);
			}
			
			// puts the row's price and deadline into the slot of the matching support lab
			if(comparativoPreco.getDadosPreco().get("codigoApoio1") != null && comparativoPreco.getDadosPreco().get("codigoApoio1").equalsIgnoreCase(rs.getString("codigoApoio"))){
				comparativoPreco.getDadosPreco().put("valorApoio1", rs.getString("valorApoio1"));
				comparativoPreco.getDadosPreco().put("prazoApoio1", rs.getString("prazoApoio1"));
			} else if(comparativoPreco.getDadosPreco().get("codigoApoio2") != null && comparativoPreco.getDadosPreco().get("codigoApoio2").equalsIgnoreCase(rs.getString("codigoApoio"))){
				comparativoPreco.getDadosPreco().put("valorApoio2", rs.getString("valorApoio1"));
				comparativoPreco.getDadosPreco().put("prazoApoio2", rs.getString("prazoApoio1"));
			} else if(comparativoPreco.getDadosPreco().get("codigoApoio3") != null && comparativoPreco.getDadosPreco().get("codigoApoio3").equalsIgnoreCase(rs.getString("codigoApoio"))){
				comparativoPreco.getDadosPreco().put("valorApoio3", rs.getString("valorApoio1"));
				comparativoPreco.getDadosPreco().put("prazoApoio3", rs.getString("prazoApoio1"));
			} else if(comparativoPreco.getDadosPreco().get("codigoApoio4") != null && comparativoPreco.getDadosPreco().get("codigoApoio4").equalsIgnoreCase(rs.getString("codigoApoio"))){
				comparativoPreco.getDadosPreco().put("valorApoio4", rs.getString("valorApoio1"));
				comparativoPreco.getDadosPreco().put("prazoApoio4", rs.getString("prazoApoio1"));
			} else if(comparativoPreco.getDadosPreco().get("codigoApoio5") != null && comparativoPreco.getDadosPreco().get("codigoApoio5").equalsIgnoreCase(rs.getString("codigoApoio"))){
				comparativoPreco.getDadosPreco().put("valorApoio5", rs.getString("valorApoio1"));
				comparativoPreco.getDadosPreco().put("prazoApoio5", rs.getString("prazoApoio1"));
			}
			
			// Remembered after the slot update so the next row can compare against this pair.
			codigoExameAnterior =  rs.getString("codigoExame");
			materialAnterior = rs.getString("codigoMaterialColeta");
		}
		return listaPrecos;
	}
	
	/**
	 * Lists labs of the default filial; with filtroLabExterno set it also restricts to those codes
	 * and sorts by lae_codigo, otherwise no ORDER BY is given and slot numbers follow the order
	 * the database returns.
	 */
	private List<LabExterno> montaSQLabExterno() throws SQLException{
		StringBuilder buf = new StringBuilder();
		buf.append("select lae_codigo, lae_descricao, lae_protocolo from labexterno where fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		
		if(filtroLabExterno != null){
			buf.append(" and lae_codigo in (");
			appendValores(buf, filtroLabExterno);
			buf.append(") order by lae_codigo");
		}
		
		
		ResultSet rsLabExterno = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		List<LabExterno> listaLabExterno = new ArrayList<LabExterno>();
		while(rsLabExterno.next()){
			LabExterno lab = new LabExterno();
			lab.setCodigo(rsLabExterno.getString("lae_codigo"));
			lab.setDescricao(rsLabExterno.getString("lae_descricao"));
			lab.setProtocolo(rsLabExterno.getString("lae_protocolo"));
			listaLabExterno.add(lab);
		}
		
		return listaLabExterno;
	}
	
	/**
	 * Returns the rel_xml of the report whose rel_codigo is
	 * RelatorioComparativoPrecoPorLabApoio.getModuloAcesso(), reading only the first row; gives an
	 * empty string when none matches.
	 */
	public String getModeloRelatorio() throws SQLException{
		String codigoRelatorio = "";
		StringBuilder buf = new StringBuilder();
		buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
		buf.append(RelatorioComparativoPrecoPorLabApoio.getModuloAcesso());
		
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if(rs.next()){
			codigoRelatorio = rs.getString("rel_xml");
		}
		
		return codigoRelatorio;
	}
	
	/**
	 * Selects one row per exam, material and lab price of the default filial. The inner join on
	 * examesetor yields one copy of each row per sector the exam belongs to; such copies only
	 * rewrite the same slot with the same values in gerarDados.
	 */
	private String montaSQL(){
		StringBuilder buf = new StringBuilder();
		buf.append("select ");
		buf.append("ex.exa_codigo as codigoExame, ");
		buf.append("ex.exa_descricao as descricaoExame, ");
		buf.append("mc.mco_codigo as codigoMaterialColeta,");
		buf.append("mc.mco_descricao as descricaoMaterialColeta,");
		buf.append("mc.mco_abreviatura as abreviaturaMaterialColeta,");
		buf.append("emce.ele_valorexame as valorApoio,");
		buf.append("emce.ele_diasPrazo as prazoApoio,");
		buf.append("emce.ele_valorexame as valorApoio1,");
		buf.append("emce.ele_diasPrazo as prazoApoio1,");
		buf.append("emce.ele_valorexame as valorApoio2,");
		buf.append("emce.ele_diasPrazo as prazoApoio2,");
		buf.append("emce.ele_valorexame as valorApoio3,");
		buf.append("emce.ele_diasPrazo as prazoApoio3,");
		buf.append("emce.ele_valorexame as valorApoio4,");
		buf.append("emce.ele_diasPrazo as prazoApoio4,");
		buf.append("lae.lae_codigo as codigoApoio,");
		buf.append("lae.lae_descricao as descricaoApoio,");
		buf.append("lae.lae_protocolo as protocoloApoio,");
		buf.append("lae.fil_codigo, ");
		// Name of the entry's default lab: the row's own lab when ele_padrao is true, otherwise
		// the lab flagged ele_padrao for the same filial, exam and material.
		buf.append("case when emce.ele_padrao then lae.lae_descricao else ");
		buf.append("(select laee.lae_descricao from examematcoletalabexterno emcee ");
		buf.append("join labexterno laee on emcee.fil_codigo = laee.fil_codigo and emcee.lae_codigo = laee.lae_codigo ");
		buf.append("where emcee.fil_codigo = emce.fil_codigo and emcee.exa_codigo = emce.exa_codigo and emcee.mco_codigo = emce.mco_codigo and emcee.ele_padrao) "); 
		buf.append("end as laboratorioExternoPadrao ");
		buf.append("from examematcoletalabexterno emce ");
		buf.append("inner join examematcoleta emc on (emce.fil_codigo = emc.fil_codigo and emce.exa_codigo = emc.exa_codigo and emce.mco_codigo = emc.mco_codigo) ");
		buf.append("inner join materialcoleta mc on (mc.fil_codigo = emce.fil_codigo and mc.mco_codigo = emce.mco_codigo) ");
		buf.append("inner join exames ex on (ex.fil_codigo = emce.fil_codigo and ex.exa_codigo = emce.exa_codigo) ");
		buf.append("inner join labexterno lae on (emce.fil_codigo = lae.fil_codigo and emce.lae_codigo = lae.lae_codigo)");
		buf.append("inner join examesetor es on (ex.fil_codigo = es.fil_codigo and ex.exa_codigo = es.exa_codigo)");
		buf.append("where ");
		buf.append("emce.fil_codigo = ").append(Variaveis.filialPadrao);
		
		if(filtroLabExterno != null){
			buf.append(" and emce.lae_codigo in (");
			appendValores(buf, filtroLabExterno);
			buf.append(") ");
		}
		
		// Exam codes are quoted inline with single quotes doubled, giving for codes X and Y: in
		// ('X', 'Y').
		if(filtroExames != null){
			buf.append(" and emce.exa_codigo in ('");
			for(int i = 0; i < filtroExames.length; i++){
				buf.append(filtroExames[i] == null ? null : filtroExames[i].replace("'", "''"));
				if(i < filtroExames.length-1)
					buf.append("', '");
			}
			buf.append("') ");
		}
		
		if(filtroSetor != null){
			buf.append(" and es.set_codigo in (");
			appendValores(buf, filtroSetor);
			buf.append(") ");
		}
		
		// Sorting uses the select aliases; exam description goes first only for "Descrição", and
		// exam, material and lab code always follow, which keeps each pair's rows adjacent for
		// gerarDados.
		if(filtroOrdem != null){
			buf.append(" order by ");
			if(filtroOrdem.toString().equalsIgnoreCase("Descrição")){
				buf.append(" descricaoExame,");
			}
			buf.append(" codigoExame,codigoMaterialColeta, codigoApoio");
		}
		
		return buf.toString();
	}
	
	/**
	 * Writes a comma-separated SQL list: each value quoted with inner single quotes doubled, null
	 * written as unquoted null. Example: {"A", "O'B", null} becomes 'A', 'O''B', null.
	 */
	private static void appendValores(StringBuilder buf, String[] valores){
		for(int i = 0; i < valores.length; i++){
			if(valores[i] == null){
				buf.append("null");
			} else {
				buf.append('\'').append(valores[i].replace("'", "''")).append('\'');
			}
			if(i < valores.length-1)
				buf.append(", ");
		}
	}
	
	public String[] getFiltroFiliais() {
		return filtroFiliais;
	}
	public void setFiltroFiliais(String[] filtroFiliais) {
		this.filtroFiliais = filtroFiliais;
	}
	public String[] getFiltroLabExterno() {
		return filtroLabExterno;
	}
	public void setFiltroLabExterno(String[] filtroLabExterno) {
		this.filtroLabExterno = filtroLabExterno;
	}
	public String[] getFiltroExames() {
		return filtroExames;
	}


	public void setFiltroExames(String[] filtroExames) {
		this.filtroExames = filtroExames;
	}


	public String[] getFiltroSetor() {
		return filtroSetor;
	}


	public void setFiltroSetor(String[] filtroSetor) {
		this.filtroSetor = filtroSetor;
	}


	public Object getFiltroOrdem() {
		return filtroOrdem;
	}


	public void setFiltroOrdem(Object filtroOrdem) {
		this.filtroOrdem = filtroOrdem;
	}


}
