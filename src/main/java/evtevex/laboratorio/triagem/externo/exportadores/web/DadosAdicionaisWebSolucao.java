/*
 * Copies complementary answers (the VolumeDiurese, Altura, Peso and other tags) onto the exams and
 * the requisition of an external-lab request, but only for exam/material pairs that have an
 * external-lab XML configured. carregaAdicionaisWeb walks the exam list, going one level down into
 * an exam's own list when it has one. It finds each pair's answers under the getChaveExame key and
 * passes them to carregaDadosAdicionais, and the first failure stops the walk with false.
 */
package evtevex.laboratorio.triagem.externo.exportadores.web;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.DadosAdicionaisWeb;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DadosAdicionaisWebSolucao implements DadosAdicionaisWeb {
	
	@Override
	public boolean carregaAdicionaisWeb(String codLabExterno, Registro requisicao, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement st) {
		
		ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
		
		if (exames == null || exames.isEmpty())
			return true;
		
		for (Registro r : exames) {
						
			ArrayList<Registro> examesDesm = (ArrayList<Registro>) r.getValor("listaexames");
			
			// An exam with a non-empty inner list is handled only through those inner entries, and
			// the outer entry itself gets no lookup.
			if (examesDesm != null && !examesDesm.isEmpty()) {
			
				for (Registro exaDesm : examesDesm) {
				
					String exame = exaDesm.getString("exa_codigo");
					String material = exaDesm.getString("mco_codigo");
					
					List<InfoComplementar> infoComplementares = mapInfoComplementar.get(getChaveExame(exame, material));
					
					if (!carregaDadosAdicionais(exaDesm.getString("exa_codigo"),  exaDesm.getString("mco_codigo"), codLabExterno, st, exaDesm, requisicao, infoComplementares))
						return false;
				}
			}
			else {
				
				String exame = r.getString("exa_codigo");
				String material = r.getString("mco_codigo");
				
				List<InfoComplementar> infoComplementares = mapInfoComplementar.get(getChaveExame(exame, material));
				
				if (!carregaDadosAdicionais(r.getString("exa_codigo"),  r.getString("mco_codigo"), codLabExterno, st, r, requisicao, infoComplementares))
					return false;
			}
		}
		
		return true;
	}
			
	/**
	 * This must match how the map's keys were built: exame "123" with material "4" gives "123|4".
	 */
	private String getChaveExame(String exame, String material) {
		return exame + "|" + material;
	}

	/**
	 * When the pair has no row or an empty XML, it returns true and leaves exa without an infoComp
	 * entry; only the presence of the XML is checked, and its content is not read.
	 */
	public boolean carregaDadosAdicionais(String exame, String material, String codLabExterno, Statement st, Registro exa, Registro requisicao, List<InfoComplementar> informacoesComplementares) {
		
		try {
					
			StringBuilder sql = new StringBuilder();
	
			sql.append("select ele_xmllabexterno from examematcoletalabexterno");
			sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao).append(" and lae_codigo = ?");
			sql.append(" and exa_codigo = ?").append(" and mco_codigo = ?");	
			sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
			
			String xml;
			
			try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
				// A codLabExterno or material that is not integer text throws here, and the method
				// then returns false.
				ps.setInt(1, Integer.parseInt(codLabExterno.trim()));
				ps.setString(2, exame);
				ps.setInt(3, Integer.parseInt(material.trim()));
				
				ResultSet rs = ps.executeQuery();
						
				if (!rs.next())
					return true;
				
				xml = rs.getString("ele_xmllabexterno");
			}
					
			if (Funcoes.textoVazio(xml))
				return true;
			
			Map<String, String> infoComp = new HashMap<>();
			
			if (informacoesComplementares != null && !informacoesComplementares.isEmpty()) {
				
				for (InfoComplementar info : informacoesComplementares) {
										
					// VolumeDiurese goes only to exr_volumediurese and not into the map; entries
					// with a null value are skipped, and a repeated tag overwrites the earlier
					// one.
					if (info.getTag().equalsIgnoreCase("VolumeDiurese") && info.getValor() != null)
						exa.setValor("exr_volumediurese", info.getValor());
					else if (info.getValor() != null) {
						infoComp.put(info.getTag(), String.valueOf(info.getValor()));
						
						// With several exams, the last one processed sets req_altura and req_peso
						// on the shared requisition.
						if (info.getTag().equalsIgnoreCase("Altura"))
							requisicao.setValor("req_altura", String.valueOf(info.getValor()));
						else if (info.getTag().equalsIgnoreCase("Peso"))
							requisicao.setValor("req_peso", String.valueOf(info.getValor()));
					}
				}
			}
					
			exa.setValor("infoComp", infoComp);
			
			return true;
		}
		catch (SQLException | NumberFormatException | NullPointerException e) {
			return false;
		}	
	}
}
