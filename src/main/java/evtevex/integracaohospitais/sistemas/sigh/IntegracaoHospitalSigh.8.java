package evtevex.integracaohospitais.sistemas.sigh;

import evtevex.apoio.util.Util;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {
	// DADOS DA FILIAL PADRAO
	private String filialPadrao = Variaveis.filialPadrao; 

	/**
	 * Classe para retornar o tipo (Anos, Meses ou dias) e a quantidade de idade através da data de nascimento
	 */
	class TipoIdade {
		
		private String tipoIdade = null;
		
		private Integer quantidade = null;
		
		public TipoIdade(Date dataNascimento) {
			// A null or future birth date leaves both fields null. Callers then write age 0 and a
			// null unit.
			if ( dataNascimento != null && dataNascimento.compareTo(new java.util.Date()) <= 0 ) {
				int difAno = Funcoes.yearsBetween(dataNascimento);
				int difMes = Funcoes.monthBetween(dataNascimento);
				int difDia = Funcoes.daysBetween(dataNascimento);

				// The first positive unit wins, checked in the order years, months, days. For
				// example, with 0 years and 3 months the age is stored as 3 with "M".
				if ( difAno > 0 ) {
					quantidade = difAno;
					tipoIdade = "A";
				} else if (difMes > 0) {
					quantidade = difMes;
					tipoIdade = "M";
				} else {
					quantidade = difDia;
					tipoIdade = "D";
				}
			}
		}
		
	}

	/**
	 * Verifica se o paciente existe. Se não existir, realiza a inclusão do mesmo
	 * apartir dos dados do Sigh e retorna o codigo do paciente. 
	 */
	private Integer getCodigoPacienteEvtevex(ResultSet rsDadosPacienteSigh, Integer codigoConvenio, 
										   String codigoUsuario, boolean isRecemNascido, String nomeRecemNascido) throws Exception {
		StringBuilder buf = new StringBuilder();
		
		Statement st = ConexaoTemporaria.getStatement();
		// This statement runs on the hospital server connection and is only used for the newborn
		// record lookup. The other two use the local connection.
		Statement stRecemNascido = ConexaoIntegracaoHospitalServidor.getStatement();;
		Statement stExportaWeb = ConexaoTemporaria.getStatement();
		try {
			// The newborn branch always returns or throws. It never falls through to the lookups
			// by Sigh record or CPF below.
			if ( isRecemNascido ) {
				buf.append(" select pac_codigo 									");
				buf.append("   from paciente 									");
				buf.append("  where fil_codigo = ").append(filialPadrao);
				// The Sigh patient here is the mother. The newborn is found by a case-insensitive
				// match on both the mother's name and the newborn's name, within the default
				// branch.
				buf.append("	and pac_mae ilike "   + getTextoSql(rsDadosPacienteSigh.getString("nomePaciente")));
				buf.append("	and pac_nome ilike "  + getTextoSql(nomeRecemNascido));
				ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
				if ( rs.next() ) {
					return rs.getInt("pac_codigo"); 
				} else {
					// Birth date and sex of the newborn come from its own Sigh record, not from
					// the mother's row. The method throws when that record is missing.
					ResultSet rsRn = getDadosRecemNascidoSigh(rsDadosPacienteSigh.getInt("codigoPaciente"), nomeRecemNascido, stRecemNascido);
					if ( !rsRn.next() ) {
						throw new Exception("Dados do recém nascido não encontrados - \"" + nomeRecemNascido + "\".");
					}
					
					StringBuilder bufCod = new StringBuilder();
					// The sequence name depends on the branch, e.g. branch 1 gives
					// 'paciente_1_sequence'. A value taken by nextval is consumed even when the
					// later insert fails.
					bufCod.append("select nextval(").append(getTextoSql("paciente_" + filialPadrao + "_sequence")).append(") ");
					ResultSet rsCod = st.executeQuery(bufCod.toString());
					Integer codigoPaciente = null;
					if ( rsCod.next() ) {
						codigoPaciente = rsCod.getInt("nextval");
						String bairro = getCodigoBairroEvtevex(rsDadosPacienteSigh.getString("bairroInicialPaciente"));
						if (bairro != null) {
							// The neighbourhood code is cut to 5 characters before being written
							// to bai_codigo.
							bairro = substring(bairro, 5);
						}						
						TipoIdade idade = new TipoIdade(rsRn.getDate("dataNascimento"));
						// Non-digit characters are stripped, and an empty result becomes null so
						// no empty card number is stored.
						String cartaoSus = rsDadosPacienteSigh.getString("cartaosus") == null ? null : rsDadosPacienteSigh.getString("cartaosus");
						cartaoSus = StringUtil.removeCaracteresNaoNumericos(cartaoSus);
						if (Funcoes.textoVazio(cartaoSus)) {
							cartaoSus = null;
						}
						
						buf.setLength(0);
						buf.append(" insert into paciente 															");
						buf.append("            (fil_codigo 														");
						buf.append("            ,pac_codigo 														");
						buf.append("            ,pac_nome 														");
						buf.append("            ,pac_codigoapoiado     											");
						buf.append("            ,pac_sexo 														");
						buf.append("            ,pac_idade 														");
						buf.append("            ,pac_anomes 														");
						buf.append("            ,pac_datanasc 													");
						buf.append("            ,pac_mae	                                                     	");
						buf.append("            ,pac_complemento                                               	");
						buf.append("            ,pac_tipologradouroendereco                                    	");
						buf.append("            ,pac_endereco											       	");						
						buf.append("            ,pac_numeroendereco                                            	");
						buf.append("            ,pac_cep                                                       	");
						buf.append("            ,bai_codigo                                                    	");
						buf.append("            ,cid_codigo                                                    	");						
						buf.append("            ,con_codigo 														");
						buf.append("            ,usr_codigo 														");
						buf.append("            ,pac_datahora 													");
						buf.append("            ,pac_tipopessoa 													");
						buf.append("            ,pac_cartaosus                                                 	");					
						buf.append("            ,pac_senhaweb                                                  	");
						buf.append("            )																	");
						buf.append("     values (  "); buf.append( filialPadrao );
						buf.append("            ,  "); buf.append( codigoPaciente );
						buf.append("            ,  "); buf.append( getTextoSql(substring(nomeRecemNascido, 80)) );
						// The mother's Sigh record goes into pac_codigoapoiado of the newborn.
						// This is why the lookup by registroPaciente further down skips patients
						// with neonatal requisitions.
						buf.append("            ,  "); buf.append (rsDadosPacienteSigh.getString("registroPaciente") == null ? 
																													" null " : getTextoSql(rsDadosPacienteSigh.getString("registroPaciente")));											
						buf.append("            ,  "); buf.append( getTextoSql(substring(rsRn.getString("sexo"), 1)) ); // Está sendo recuperado o sexo da tabela local de recem nascido
						// Without a usable birth date, pac_idade is 0 and pac_anomes is null.
						if ( idade.quantidade != null && idade.tipoIdade != null ) {
							buf.append("            ,  "); buf.append( idade.quantidade );
							buf.append("            ,  "); buf.append( getTextoSql(idade.tipoIdade) );
						} else {
							buf.append("            ,  "); buf.append( 0 );
							buf.append("            ,null "); 
						}
						buf.append("            ,  "); buf.append( getTextoSql(Funcoes.formataData("yyyy-MM-dd", rsRn.getDate("dataNascimento"))) ); // Está sendo recuperado o nascimento da tabela local de recem nascido						
						// Appending a null String writes the literal null into the SQL text, which
						// the database reads as NULL. Non-null values are quoted by getTextoSql.
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("nomePaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("nomePaciente"), 80)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("complementoEnderecoPaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("complementoEnderecoPaciente"), 50)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("tipoLogradouroPaciente") == null ? 
																			null : getTextoSql(substring(rsDadosPacienteSigh.getString("tipoLogradouroPaciente"), 2)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("logradouroPaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("logradouroPaciente"), 80)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("numeroEnderecoPaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("numeroEnderecoPaciente"), 15)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("cepPaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("cepPaciente"), 9)) );
						if (bairro != null && !Funcoes.textoVazio(bairro)) {
							buf.append("            ,  "); buf.append( getTextoSql(bairro) );
						} else {
							buf.append("            ,null"); 
						}
						// A city is only resolved when both the municipality and the UF are
						// non-empty. getCodigoCidadeEvtevex may insert a new city as a side effect.
						if ( rsDadosPacienteSigh.getString("municipioPaciente") != null && rsDadosPacienteSigh.getString("ufPaciente") 
								!= null && !Funcoes.textoVazio(rsDadosPacienteSigh.getString("municipioPaciente")) && !Funcoes.textoVazio(rsDadosPacienteSigh.getString("ufPaciente"))) {						
							buf.append("            ,  "); buf.append( getCodigoCidadeEvtevex((rsDadosPacienteSigh.getString("municipioPaciente")), (rsDadosPacienteSigh.getString("ufPaciente"))) );
						} else {
							buf.append("            ,null"); 
						}
						buf.append("            ,  "); buf.append( codigoConvenio );
						buf.append("            ,  "); buf.append( getTextoSql(codigoUsuario) );
						buf.append("            ,LOCALTIMESTAMP ");
						// Patients created here are always of person type "F".
						buf.append("            ,  "); buf.append( getTextoSql("F") ); 
						buf.append("            ,  "); buf.append( cartaoSus == null ? null : getTextoSql(cartaoSus) );
						// Every new patient gets a freshly generated web password.
						buf.append("            ,  "); buf.append( getTextoSql(Funcoes.gerarSenhaWeb()) );
						buf.append(") ");
						
						// The patient is exported to the web only when a row was actually
						// inserted; otherwise the method throws.
						int qtde = ConexaoTemporaria.executeUpdate(st, buf);
						
						if ( qtde > 0 ) {
							Util.exportaWebPaciente(filialPadrao, codigoPaciente.toString(), true, stExportaWeb);
							return codigoPaciente;
						}
						throw new Exception("Não foi possível inserir o recém nascido - \"" + nomeRecemNascido + "\".");						
					}
					throw new Exception("Não foi possível inserir o recém nascido - a sequência não pôde ser gerada.");
				}
			}
			
			// Reached only for non-newborns. At this point buf is still empty because the newborn
			// branch always leaves the method.
			buf.append(" select pac.pac_codigo 									 ");
			buf.append("   from paciente pac 									 ");
			buf.append("  where pac.fil_codigo = "); buf.append(filialPadrao);
			buf.append("    and pac.pac_codigoapoiado = "); buf.append(getTextoSql(rsDadosPacienteSigh.getString("registroPaciente")));
			// Any patient with a neonatal requisition is skipped. A newborn row that carries the
			// mother's registroPaciente is therefore never returned as the mother.
			buf.append("    and (select count(1)                                 ");
			buf.append("				   from requisicao req                   ");
			buf.append("          where req.fil_codigo = ");buf.append(filialPadrao);
			buf.append("            and req.pac_codigo = pac.pac_codigo         ");
			buf.append("            and req.req_neonato) = 0                    ");
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if ( rs.next() ) {
				return  rs.getInt("pac_codigo");
			}
			
			// Fallback by CPF. An existing patient with the same CPF is relinked to this Sigh
			// record by overwriting pac_codigoapoiado, and no new row is inserted.
			if ( rsDadosPacienteSigh.getString("cpfPaciente") != null ) {
				buf.setLength(0);
				buf.append(" select pac_codigo ");
				buf.append("   from paciente ");
				buf.append("  where fil_codigo = ");buf.append(filialPadrao);
				buf.append("    and pac_cpf = "); buf.append(getTextoSql(rsDadosPacienteSigh.getString("cpfPaciente")));
				rs = ConexaoTemporaria.executeQuery(st, buf.toString());
				if ( rs.next() ) {
					int codigoAux = rs.getInt("pac_codigo");
					
					buf.setLength(0);
					buf.append(" update paciente "); 
					buf.append("    set pac_codigoapoiado = "); buf.append(getTextoSql(rsDadosPacienteSigh.getString("registroPaciente")));
					buf.append("  where fil_codigo = "); buf.append(filialPadrao);
					buf.append("    and pac_codigo = "); buf.append(codigoAux);
					
					int qtde = ConexaoTemporaria.executeUpdate(st, buf);
					if ( qtde > 0 ) {
						return codigoAux;
					}
					
					// Reached when the update matched no row, for example when the patient was
					// removed between the select and the update.
					throw new Exception("Erro ao atualizar código apoiado do paciente.");
				}
			}
			
			// Reached only when neither the Sigh record nor the CPF matched an existing patient.
			StringBuilder bufCod = new StringBuilder();
			bufCod.append("select nextval(").append(getTextoSql("paciente_" + filialPadrao + "_sequence")).append(") ");
			ResultSet rsCod = st.executeQuery(bufCod.toString());
			Integer codigoPaciente = null;
			
			if ( rsCod.next() ) {
				codigoPaciente = rsCod.getInt("nextval");
				String bairro = getCodigoBairroEvtevex(rsDadosPacienteSigh.getString("bairroInicialPaciente"));
				if (bairro != null) {
					bairro = substring(bairro, 5);
				}
				TipoIdade idade = new TipoIdade(rsDadosPacienteSigh.getDate("dataNascimentoPaciente"));
				
				buf.setLength(0);
				buf.append(" insert into paciente 															");
				buf.append("            (fil_codigo 	              					 							");
				buf.append("            ,pac_codigo 													");
				buf.append("            ,pac_nome 														");
				buf.append("            ,pac_sexo 														");
				buf.append("            ,pac_idade														");
				buf.append("            ,pac_anomes														");
				buf.append("            ,pac_datanasc													");
				buf.append("            ,pac_cpf	     													");
				buf.append("            ,pac_rg		 													");
				buf.append("            ,pac_mae	                                                    ");
				buf.append("            ,pac_complemento                                                ");
				buf.append("            ,pac_tipologradouroendereco                                     ");
				buf.append("            ,pac_endereco											        ");						
				buf.append("            ,pac_numeroendereco                                             ");
				buf.append("            ,pac_email                                                      ");
				buf.append("            ,pac_cep                                                        ");
				buf.append("            ,bai_codigo                                                     ");
				buf.append("            ,cid_codigo                                                     ");						
				buf.append("            ,con_codigo													    ");
				buf.append("            ,usr_codigo 													");
				buf.append("            ,pac_datahora 													");
				buf.append("            ,pac_codigoapoiado 												"); 
				buf.append("            ,pac_tipopessoa 												"); 
				buf.append("            ,pac_cartaosus                                                  ");
				buf.append("            ,pac_senhaweb                                                   ");
				buf.append("            )																");
				buf.append("     values (  "); buf.append( filialPadrao );
				buf.append("            ,  "); buf.append( codigoPaciente );
				buf.append("            ,  "); buf.append( getTextoSql(substring(rsDadosPacienteSigh.getString("nomePaciente"), 80)) );
				buf.append("            ,  "); buf.append( getTextoSql(substring(rsDadosPacienteSigh.getString("sexoPaciente"), 1)) );
				if ( idade.quantidade != null && idade.tipoIdade != null ) {
					buf.append("            ,  "); buf.append( idade.quantidade );
					buf.append("            ,  "); buf.append( getTextoSql(idade.tipoIdade) );
				} else {
					buf.append("            ,  "); buf.append( 0 );
					buf.append("            ,null "); 
				}
				buf.append("            ,  "); buf.append( getTextoSql(Funcoes.formataData("yyyy-MM-dd", rsDadosPacienteSigh.getDate("dataNascimentoPaciente"))) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("cpfPaciente") == null ? 
																						null : getTextoSql(substring(rsDadosPacienteSigh.getString("cpfPaciente"), 14)) ); 
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("rgPaciente") == null ? 
																						   null : getTextoSql(substring(rsDadosPacienteSigh.getString("rgPaciente"), 18)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("maePaciente") == null ?
																							null : getTextoSql(substring(rsDadosPacienteSigh.getString("maePaciente"), 80)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("complementoEnderecoPaciente") == null ?
																							  null : getTextoSql(substring(rsDadosPacienteSigh.getString("complementoEnderecoPaciente"), 50)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("tipoLogradouroPaciente") == null ? 
																null :  getTextoSql(substring(rsDadosPacienteSigh.getString("tipoLogradouroPaciente"), 2)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("logradouroPaciente") == null ?
																							null : getTextoSql(substring(rsDadosPacienteSigh.getString("logradouroPaciente"), 80)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("numeroEnderecoPaciente") == null ? 
																						null : getTextoSql(substring(rsDadosPacienteSigh.getString("numeroEnderecoPaciente"), 15)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("emailPaciente") == null ? 
																						null : getTextoSql(substring(rsDadosPacienteSigh.getString("emailPaciente"), 100)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("cepPaciente") == null ? 
																				null : getTextoSql(substring(rsDadosPacienteSigh.getString("cepPaciente"), 9)) );
				if (bairro != null && !Funcoes.textoVazio(bairro)) {
					buf.append("            ,  "); buf.append( getTextoSql(bairro) );
				} else {
					buf.append("            ,null"); 
				}
				if ( rsDadosPacienteSigh.getString("municipioPaciente") != null && rsDadosPacienteSigh.getString("ufPaciente") 
						!= null && !Funcoes.textoVazio(rsDadosPacienteSigh.getString("municipioPaciente")) && !Funcoes.textoVazio(rsDadosPacienteSigh.getString("ufPaciente"))) {						
					buf.append("            ,  "); buf.append( getCodigoCidadeEvtevex((rsDadosPacienteSigh.getString("municipioPaciente")), (rsDadosPacienteSigh.getString("ufPaciente"))) );
				} else {
					buf.append("            ,null"); 
				}
				buf.append("            ,  "); buf.append( codigoConvenio );
				buf.append("            ,  "); buf.append( getTextoSql(codigoUsuario) );
				buf.append("            ,LOCALTIMESTAMP ");
				buf.append("            ,  "); buf.append( getTextoSql(rsDadosPacienteSigh.getString("registroPaciente")) );
				buf.append("            ,  "); buf.append( getTextoSql("F") );
				// In this branch the SUS card is stored as received, without stripping non-digits.
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("cartaosus") == null ?
																						null : getTextoSql(rsDadosPacienteSigh.getString("cartaosus")) ); 
				buf.append("            ,  "); buf.append( getTextoSql(Funcoes.gerarSenhaWeb()) );
				buf.append(") ");

				int qtde = ConexaoTemporaria.executeUpdate(st, buf);

				if ( qtde > 0 ) {
					Util.exportaWebPaciente(filialPadrao, codigoPaciente.toString(), true, stExportaWeb);
					return codigoPaciente;
				}
				throw new Exception("Não foi possível inserir o paciente - \"" + rsDadosPacienteSigh.getString("nomePaciente") + "\".");
			}
			throw new Exception("Não foi possível inserir o paciente - a sequência não pôde ser gerada.");
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(stRecemNascido);
			ConexaoTemporaria.fecharStatement(st);
			ConexaoTemporaria.fecharStatement(stExportaWeb);
		}
	}

	/**
	 * Retorna o código da cidade do Evtevex baseado no nome e UF da cidade recebida.
	 * Caso a cidade não exista no Evtevex ela será incluída. 
	 */
	private Integer getCodigoCidadeEvtevex(String nomeCidade, String uf) throws Exception {
		StringBuilder buf = new StringBuilder(); 
		buf.append(" select cid_codigo    ");
		buf.append("   from cidades       ");
		buf.append("  where cid_nome ilike ");buf.append( getTextoSql( nomeCidade ));
		buf.append("    and cid_uf = ");buf.append( getTextoSql( uf ));

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if ( rs != null && rs.next() ) {
				return rs.getInt("cid_codigo");
			} 

			buf.setLength(0);
			buf.append("select nextval(").append(getTextoSql("cidades_" + filialPadrao + "_sequence")).append(") ");
			rs = st.executeQuery(buf.toString());
			Integer cod = null;
			if ( rs != null && rs.next() ) {
				cod = rs.getInt("nextval");
				// Name and UF are cut to 80 and 2 characters before insert.
				if (nomeCidade != null) {
					nomeCidade = substring(nomeCidade, 80);
				}
				if (uf != null) {
					uf = substring(uf, 2);
				}
				buf.setLength(0);
				buf.append(" insert into ");
				buf.append("        cidades ");
				// The insert lists no columns, so the values must follow the table's column order:
				// code, name, UF, branch, then null.
				buf.append("        values ( ");buf.append( cod );
				buf.append("               ,");buf.append( getTextoSql( nomeCidade ));
				buf.append("               ,");buf.append( getTextoSql( uf ));
				buf.append("               ,");buf.append( filialPadrao );
				buf.append("               ,null) ");
				
				int qtde = ConexaoTemporaria.executeUpdate(st, buf);
				if ( qtde > 0 ) {
					return cod;
				}
			} else {
				throw new Exception("Erro ao cadastrar cidade no Evtevex. Sequência não encontrada.");
			}
			// Reached when the insert affected no rows.
			throw new Exception("Erro ao cadastrar cidade no Evtevex.");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}
	
	/**
	 * Recupera o código tipo estado civil no sistema do sigh.
	 */
	protected Integer getEstadoCivilSigh(String estadoCivil) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append(" select id_est_civil as idEstadoCivil         ");
		buf.append("   from sigh.v_cons_estados_civis             ");
		// The trailing % makes this a prefix match. When several descriptions match, the first row
		// returned is used.
		buf.append("  where upper(descr_est_civil) ilike upper("+ getTextoSql(Tipos.tipoEstadoCivil(estadoCivil) + "%" ) +") ");

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try {
			ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
			if ( rs.next() ) {
				return rs.getInt("idEstadoCivil");
			}
			throw new Exception("Não foi possível localizar o estado civil \"" + Tipos.tipoEstadoCivil(estadoCivil) + "\" no Sigh.");
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);
		}		
	}
}
