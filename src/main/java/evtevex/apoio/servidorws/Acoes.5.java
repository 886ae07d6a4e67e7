package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.util.StringUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each method takes its own Statements from conexao and closes them in finally, so statements are
 * not shared between calls. Results go back as ParametroSet entries keyed by the names the other
 * side reads.
 */
public class Acoes {
	private Conexao conexao;
	private Logger logger;
	
	/**
	 * With primeiraConexao set, the filial's whole sector table is sent. Otherwise only the
	 * sectors listed in the pending operations are sent.
	 */
	public ParametroSet getSetores(ParametroSet param) throws Exception{
	        Apoiado apoiado = new Apoiado(param.getString("chave"));

        boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> setores = new ArrayList<ParametroSet>();
		
		String op,sql,campo,valor;
		ParametroSet setor;
		ResultSet rs;
		
		Statement st  = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		try {
			
			// A full send skips arquivaSQL, which only the incremental branch calls.
			if ( primeiraConexao ) { //Enviando todo cadastro geral dos setores.
				sql = "select set_codigo, set_descricao, set_responsavel, set_cor, set_sigla from setores where fil_codigo = " + apoiado.getCodigoFilial();
				rs = conexao.executeQuery(st, sql);
				while (rs.next()){
					setor = new ParametroSet();
					setor.setInt("codigo",rs.getInt("set_codigo"));
					setor.setString("descricao",rs.getString("set_descricao"));
					setor.setString("responsavel",rs.getString("set_responsavel"));
					setor.setString("cor",rs.getString("set_cor"));
					setor.setString("sigla",rs.getString("set_sigla"));
					setores.add(setor);
				}
			}
			else { //Pegar as informações relativas das ultimas inclusões/alterações de setores.
			
				op = this.getOperacao(st,st2,apoiado,"setores",false);
				for ( String v: StringUtil.getValores(op,"setor") ){
					setor = new ParametroSet();
					
					// Each setor carries its fields as name/value pairs. Names outside the five
					// known columns are ignored. A setor with no set_codigo pair is still added,
					// just without "codigo".
					for ( String c: StringUtil.getValores(v,"campo") ){
						campo = StringUtil.getValor(c,"nome");
						valor = StringUtil.getValor(c,"valor");
						
						// Integer.valueOf throws NumberFormatException on a non-numeric value,
						// which aborts the whole call.
						if ( campo.equalsIgnoreCase("set_codigo") )	
							setor.setInt("codigo",Integer.valueOf(valor));
						else if ( campo.equalsIgnoreCase("set_descricao") )
							setor.setString("descricao",valor);
						else if ( campo.equalsIgnoreCase("set_responsavel") )
							setor.setString("responsavel",valor);
						else if ( campo.equalsIgnoreCase("set_cor") )
							setor.setString("cor",valor);
						else if ( campo.equalsIgnoreCase("set_sigla") )
							setor.setString("sigla",valor);
					}
					
					setores.add(setor);
				}
				
				conexao.arquivaSQL();
			}	
		}
		finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}
		
		paramRetorno.setListParam("setores",setores);
		
		return paramRetorno;
	}
	
	/**
	 * The reply has an "apoiado" entry only when the client code matches, the filial is an apoio
	 * filial, and the convenio or patient is found. In every other case an empty ParametroSet is
	 * returned. "validado" is only ever set to true.
	 */
	public ParametroSet getApoiado(ParametroSet param) throws Exception {
		StringBuilder bui;
		ParametroSet paramResposta;
		int filial,codigo,codigoLote;
		Statement st;
		ResultSet rs;
		paramResposta = new ParametroSet();
		
		filial = param.getInt("codigoFilial");
		codigo = param.getInt("codigo");
		
		// -1 means no lot was asked for. The existence check below only runs for codes above zero,
		// so "loteexiste" is absent unless a positive codigoLote was sent.
		codigoLote =  -1;
		
		// The null check guards the unboxing into the int codigoLote.
		if(param.getInt("codigoLote") != null)
			codigoLote =  param.getInt("codigoLote");
		
		st = conexao.getStatement();
		try {
			long codigoCliente = this.getCodigoCliente(st);
			
			long codigoClienteNoApoio = StringUtil.desencriptar(param.getString("codigoCliente"));
			
			// The encrypted client code from the request must decrypt to this server's own client
			// code. Otherwise nothing is queried.
			if(codigoClienteNoApoio == codigoCliente){
				bui = new StringBuilder();
				bui.append("select fil_descricao, fil_tipobase from filiais_postocoleta");
				bui.append(" where fil_codigo = ").append(filial).append(" and fil_apoio = true");
				
				rs = conexao.executeQuery(st, bui.toString());
				if (rs.next()){
					
					ParametroSet paramApoiado = new ParametroSet();
					String tipoFilial = rs.getString("fil_tipobase");
					paramApoiado.setString("tipoFilial",tipoFilial);
					
					// Types C and V look up a convenio by con_codigo, and type A looks up a
					// patient by pac_codigo. Any other type gets no "apoiado" entry.
					if ( tipoFilial.equalsIgnoreCase("C") || tipoFilial.equalsIgnoreCase("V") ){ //Se for postocoleta
						
						bui.setLength(0);
						bui.append("select con_razao, con_apoiodias, con_nrexames, con_bloquearlaudoapoio, con_solicitarcaixaapoio");
						bui.append(" from convenios");
						bui.append(" where fil_codigo = ").append(filial);
						bui.append(" and con_codigo = ").append(codigo);
						bui.append(" and con_labapoio = true");
						
						rs = conexao.executeQuery(st, bui.toString());
						if (rs.next()){
							paramApoiado.setBoolean("validado",true);
							paramApoiado.setString("nome",rs.getString("con_razao"));
							paramApoiado.setInt("dias",rs.getInt("con_apoiodias"));
							paramApoiado.setInt("qtMaximaExames", rs.getInt("con_nrexames"));
							paramApoiado.setBoolean("bloquearLaudo", rs.getBoolean("con_bloquearlaudoapoio"));
							paramApoiado.setBoolean("solicitarCaixa", rs.getBoolean("con_solicitarcaixaapoio"));
							
							bui.setLength(0);
							bui.append("select max(lot_codigo) as ultimoLote from loteapoio");
							bui.append(" where fil_codigo = ").append(filial);
							bui.append(" and con_codigo = ").append(codigo);
							
							rs = conexao.executeQuery(st, bui.toString());
							// max() over no rows still yields one row holding NULL, and getInt
							// maps SQL NULL to 0. So "ultimoLote" is 0 when the convenio has no
							// lots.
							paramApoiado.setInt("ultimoLote",rs.next() ? rs.getInt("ultimoLote") : 0);
							
							if(codigoLote > 0){
								bui.setLength(0);
								bui.append("select 1 as lote from loteapoio ");
								bui.append(" where fil_codigo = ").append(filial);
								bui.append("   and con_codigo = ").append(codigo);
								bui.append("   and lot_codigo = ").append(codigoLote);
								rs = conexao.executeQuery(st, bui.toString());
								logger.log(Level.INFO, "===================>>>>>> Consultando lote existente: " + codigoLote + "\n" + bui.toString());
								paramApoiado.setBoolean("loteexiste", rs.next()? true : false);
								logger.log(Level.INFO, "===================>>>>>> Resultado da consulta do lote: " + paramApoiado.getBoolean("loteexiste"));
							}
							
							paramResposta.setParametroSet("apoiado",paramApoiado);
						}
					}
					else if (tipoFilial.equalsIgnoreCase("A")){ //Se for paciente
					
						bui.setLength(0);
						bui.append("select a.pac_nome, a.pac_diasapoio, b.con_nrexames, b.con_bloquearlaudoapoio, b.con_solicitarcaixaapoio");
						bui.append(" from paciente a");
						// With the left join, a patient with no convenio is still validated. The
						// con_ columns are then NULL and arrive as 0 and false.
						bui.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo");
						bui.append(" where a.fil_codigo = ").append(filial);
						bui.append(" and a.pac_codigo = ").append(codigo);
						bui.append(" and a.pac_labapoio = true and a.pac_conectalabapoio = true");
						
						rs = conexao.executeQuery(st, bui.toString());
						if (rs.next()){
							paramApoiado.setBoolean("validado",true);
							paramApoiado.setString("nome",rs.getString("pac_nome"));
							paramApoiado.setInt("dias",rs.getInt("pac_diasapoio"));
							paramApoiado.setInt("qtMaximaExames", rs.getInt("con_nrexames"));
							paramApoiado.setBoolean("bloquearLaudo", rs.getBoolean("con_bloquearlaudoapoio"));
							paramApoiado.setBoolean("solicitarCaixa", rs.getBoolean("con_solicitarcaixaapoio"));
	
							bui.setLength(0);
							bui.append("select max(lot_codigo) as ultimoLote from loteapoio");
							bui.append(" where fil_codigo = ").append(filial);
							bui.append(" and pac_codigo = ").append(codigo);
							
							rs = conexao.executeQuery(st, bui.toString());
							paramApoiado.setInt("ultimoLote",rs.next() ? rs.getInt("ultimoLote") : 0);
							if(codigoLote > 0){
								bui.setLength(0);
								bui.append("select 1 as lote from loteapoio ");
								bui.append(" where fil_codigo = ").append(filial);
								bui.append("   and pac_codigo = ").append(codigo);
								bui.append("   and lot_codigo = ").append(codigoLote);
								rs = conexao.executeQuery(st, bui.toString());
								paramApoiado.setBoolean("loteexiste", rs.next()? true : false);
							}
								
												
							paramResposta.setParametroSet("apoiado",paramApoiado);
						}
					}
				}
				rs.close();
			}		
		} 
		finally {
			conexao.fecharStatement(st);
		}

		return paramResposta;
	}
	
	public ParametroSet getUsuarios(ParametroSet param) throws Exception {
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> users = new ArrayList<ParametroSet>();
		
		String sql;
		ResultSet rs;
		ParametroSet user;
	
		Statement st = conexao.getStatement();
		try {
			// Rows with a NULL signature are also left out, because NULL <> '' is not true in SQL.
			sql = "select usr_codigo, usr_nome, usr_assinatura from usuario where usr_assinatura <> ''";
			rs = conexao.executeQuery(st, sql);
			
			while (rs.next()){
				user = new ParametroSet();
				user.setString("codigo", rs.getString("usr_codigo"));
				user.setString("nome", rs.getString("usr_nome"));
				// Signatures are sent compacted, not as stored.
				user.setString("assinatura", StringUtil.compactar(rs.getString("usr_assinatura")));
				users.add(user);
			}
			
			paramRetorno.setListParam("usuarios",users);
		} 
		finally {
			conexao.fecharStatement(st);
		}
	
		return paramRetorno;
	}
	
	public ParametroSet getPacientes(ParametroSet param) throws Exception {

                Apoiado apoiado = new Apoiado(param.getString("chave"));
                ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> pacientes = new ArrayList<ParametroSet>();

		String l,v;
		List<Integer> codigosPacParaEnviar;
		ParametroSet pac;
		ParametroSet conv;
		ResultSet rs;
		List<ParametroSet> responsaveis;
		ParametroSet resp;

		PreparedStatement pst;		
		Statement st  = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		try {
			
			codigosPacParaEnviar = new ArrayList<Integer>();
			
			// A patient-type apoiado only ever receives its own record, whatever the operation log
			// holds. The other types receive the patients listed in the operations.
			if (apoiado.getTipoFilial().equalsIgnoreCase("A")) { //Se for paciente.
				codigosPacParaEnviar.add(Integer.valueOf(apoiado.getCodigo()));
			}
			else  {
				l = this.getOperacao(st,st2,apoiado,"paciente",false);
				for( String s: StringUtil.getValores(l,"paciente") ){ 
					v = StringUtil.getValor(s,"codigo");
					codigosPacParaEnviar.add(Integer.valueOf(v));
				}
			}

			StringBuilder buf2 = new StringBuilder();
			buf2.append("select a.pac_codigo, a.bai_codigo, a.pac_nome, a.pac_sexo, ");
			buf2.append("a.pac_datanasc, a.pac_vip, a.pac_grpsangue, a.pac_fatorrh, a.pac_fatordu, ");
			buf2.append("a.pac_cor, a.pac_observ, a.pac_dadoclinico, a.pac_peso, a.pac_altura, ");
			buf2.append("a.pac_matricconv, a.pac_titularconv, a.pac_profissao, a.pac_fumante, ");
			buf2.append("a.pac_diabetico, a.pac_rg, a.pac_cpf, a.pac_estcivil, a.pac_numfilho, ");
			buf2.append("a.pac_dum, a.cid_codigo, a.pac_fax, a.pac_celular, ");
			buf2.append("a.pac_fonecomercial, a.pac_fone, a.pac_cep, a.pac_complemento, a.pac_tipologradouroendereco, a.pac_endereco, a.pac_numeroendereco, a.pac_email, a.pac_anomes, a.pac_idade, a.con_codigo, ");
			buf2.append("a.med_conselho, a.med_crm, a.med_uf, a.pac_fonecontato, a.pac_nomecontato, ");
			buf2.append("a.pac_mae, a.pac_pai, a.pac_maladireta, a.pac_senhaweb, a.pac_codigoapoiado, ");
			buf2.append("a.pac_razaosocial, a.pac_cnpj, a.pac_sif, b.con_codigo, b.con_cnpjcpf, b.con_fantasia, ");
			buf2.append("a.pac_proprietario, a.pac_pelagem, a.epc_codigo, a.rac_codigo ");
			buf2.append("from paciente a ");
			buf2.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			buf2.append("where a.fil_codigo = ? and a.pac_codigo = ?");
			
			// For non-patient types, patients without pac_codigoapoiado are not sent. A listed
			// code with no such row is simply skipped, because rs.next() is false.
			if (!apoiado.getTipoFilial().equalsIgnoreCase("A")){
				buf2.append(" and a.pac_codigoapoiado is not null");
			}
			
			pst = conexao.getPreparedStatement(buf2.toString());
			// The single prepared statement is reused for every code, and both parameters are set
			// again on each pass.
			for (Integer codigo: codigosPacParaEnviar) {
				pst.setInt(1, apoiado.getCodigoFilial());
				pst.setInt(2, codigo);
				rs = conexao.executeQuery(pst); 
				if( rs.next() ) {
					pac = new ParametroSet();
					// "codigo" carries the apoiado's own patient code, while the local key goes in
					// "codigoServidor".
					pac.setString("codigo",rs.getString("pac_codigoapoiado"));
					pac.setLong("codigoServidor",rs.getLong("pac_codigo"));
					pac.setString("nome",rs.getString("pac_nome"));
					pac.setString("bairro",rs.getString("bai_codigo"));
					pac.setString("sexo",rs.getString("pac_sexo"));
					pac.setDate("nascimento",rs.getDate("pac_datanasc"));
					pac.setBoolean("vip",rs.getBoolean("pac_vip"));
					pac.setString("grupoSangue",rs.getString("pac_grpsangue"));
					pac.setString("fatorRH",rs.getString("pac_fatorrh"));
					pac.setString("fatorDU",rs.getString("pac_fatordu"));
					pac.setString("cor",rs.getString("pac_cor"));
					pac.setString("observacao",rs.getString("pac_observ"));
					pac.setString("dadosClinicos",rs.getString("pac_dadoclinico"));
					pac.setFloat("peso",rs.getFloat("pac_peso"));
					pac.setFloat("altura",rs.getFloat("pac_altura"));
					pac.setString("matriculaConvenio",rs.getString("pac_matricconv"));
					pac.setString("titularConvenio",rs.getString("pac_titularconv"));
					pac.setString("profissao",rs.getString("pac_profissao"));
					// Only "S" in either case counts as true. NULL or any other value gives false.
					pac.setBoolean("fumante",((rs.getString("pac_fumante") != null) && (rs.getString("pac_fumante").equalsIgnoreCase("S"))));
					pac.setBoolean("diabetico",((rs.getString("pac_diabetico") != null) && (rs.getString("pac_diabetico").equalsIgnoreCase("S"))));
					pac.setString("rg",rs.getString("pac_rg"));
					pac.setString("cpf",rs.getString("pac_cpf"));
					pac.setString("estadoCivil",rs.getString("pac_estcivil"));
					pac.setInt("numeroFilhos",rs.getInt("pac_numfilho"));
					pac.setDate("dum",rs.getDate("pac_dum"));
					pac.setInt("cidade",rs.getInt("cid_codigo"));
					pac.setString("fax",rs.getString("pac_fax"));
					pac.setString("celular",rs.getString("pac_celular"));
					pac.setString("foneComercial",rs.getString("pac_fonecomercial"));
					pac.setString("fone",rs.getString("pac_fone"));
					pac.setString("cep",rs.getString("pac_cep"));
					pac.setString("complemento",rs.getString("pac_complemento"));
					pac.setString("tipoLogradouro",rs.getString("pac_tipologradouroendereco"));
					pac.setString("endereco",rs.getString("pac_endereco"));
					pac.setString("numeroEndereco",rs.getString("pac_numeroendereco"));
					pac.setString("email",rs.getString("pac_email"));
					pac.setString("tipoIdade",rs.getString("pac_anomes"));
					pac.setInt("idade",rs.getInt("pac_idade"));
					// This reads whichever of a.con_codigo and b.con_codigo the driver resolves
					// for the duplicated label. When the join finds no convenio, b's column is
					// NULL.
					pac.setInt("convenio",rs.getInt("con_codigo"));
					pac.setString("medicoConselho",rs.getString("med_conselho"));
					pac.setString("medicoCrm",rs.getString("med_crm"));
					pac.setString("medicoUf",rs.getString("med_uf"));
					pac.setString("foneContato",rs.getString("pac_fonecontato"));
					pac.setString("nomeContato",rs.getString("pac_nomecontato"));
					pac.setString("mae",rs.getString("pac_mae"));
					pac.setString("pai",rs.getString("pac_pai"));
					pac.setBoolean("malaDireta",rs.getBoolean("pac_maladireta"));
					pac.setString("razao",rs.getString("pac_razaosocial"));
					pac.setString("cnpj",rs.getString("pac_cnpj"));
					pac.setString("sif",rs.getString("pac_sif"));
					pac.setString("proprietario",rs.getString("pac_proprietario"));
					pac.setString("pelagem",rs.getString("pac_pelagem"));
					pac.setInt("especie",rs.getInt("epc_codigo"));
					pac.setInt("raca",rs.getInt("rac_codigo"));
					
					// Patient-type apoiados also receive the convenio details and the list of
					// responsible entities.
					if ( apoiado.getTipoFilial().equalsIgnoreCase("A") ) { //Se o tipo for paciente.
						conv = new ParametroSet();
						conv.setInt("codigo",rs.getInt("con_codigo"));
						conv.setString("fantasia",rs.getString("con_fantasia"));
						conv.setString("cnpjCpf",rs.getString("con_cnpjcpf"));
						pac.setParametroSet("convenio",conv);
						
						buf2.setLength(0);
						buf2.append("select a.ent_codigo, b.ent_razaosocial from pacienteentidade a");
						buf2.append(" left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codigo = b.ent_codigo");
						// pac_codigo must be read here, before the next query replaces rs. After
						// that the patient row is no longer reachable. The loop is unaffected,
						// because each pass re-executes pst.
						buf2.append(" where a.pac_codigo = ").append(rs.getLong("pac_codigo"));
						buf2.append(" and a.pen_responsavel = true and a.fil_codigo = ").append(apoiado.getCodigoFilial());
						
						rs = conexao.executeQuery(st,buf2.toString());
						responsaveis = new ArrayList<ParametroSet>();
						while (rs.next()){
							resp = new ParametroSet();
							resp.setInt("codigo",rs.getInt("ent_codigo"));
							resp.setString("nome",rs.getString("ent_razaosocial"));
							responsaveis.add(resp);
						}
						pac.setListParam("responsaveis",responsaveis);
					}
					
					pacientes.add(pac);
				}
			}
			paramRetorno.setListParam("pacientes",pacientes);
			
			// arquivaSQL is reached only after every patient has been built. A failure goes to
			// anulaSQL instead.
			conexao.arquivaSQL();
		}
		catch (Exception ex) {
			// A failure in anulaSQL is swallowed so that the original exception is the one
			// rethrown.
			try { conexao.anulaSQL(); } catch (Exception e) { }
			throw ex;
		} 
		finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}
		
		return paramRetorno;
	}
}
