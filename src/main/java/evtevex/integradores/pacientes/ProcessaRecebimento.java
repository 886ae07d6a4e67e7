/*
 * Applies patients received from the integrator to the local patient table, on a worker thread
 * that empties a queue filled by adicionaPaciente. For each patient it works out the local code:
 * operation "I" takes a new sequence value, and any other operation looks for an existing row by
 * pac_codigoapoiado. It then writes the record through DBUtil.gravaAutoCopia, and for "A" it also
 * clears the lab export flag. Finally it queues web export commands and commits with
 * Conexao.arquivaSQL, or calls anulaSQL when anything throws. setFilial and setUsuario must be
 * called first, because the filial goes into the SQL and the sequence, and the user code fills the
 * audit columns.
 */
package evtevex.integradores.pacientes;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.sql.SalvaDados;

import java.io.BufferedWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

class ProcessaRecebimento extends Thread{	
	
	private ArrayList<DadosPaciente> pacientes = new ArrayList<DadosPaciente>();
	private volatile boolean executar = true;
	private BufferedWriter bufferLog;
	private String filial;
	private String codigoUsuario;

	public ProcessaRecebimento(BufferedWriter buffer) {
		super("ProcessaRecebimento - Thread");
		bufferLog = buffer;
	}	
	
	public void parar() {
		executar = false;
	}
	
	public void run() {		
		while (executar){
			
			// The size is read without the lock. The removal below is done under the lock.
			if (pacientes.size() > 0){
				
				final DadosPaciente p;
				synchronized (pacientes) {
					// The patient leaves the queue before any database work, so a patient that
					// fails below is not retried.
					p = pacientes.remove(0);
				}
				Servidor.mensagemLog(bufferLog, "Recebendo paciente "+p.getNome());
				
				final Statement st = Conexao.getStatement();
				final StringBuilder buf = new StringBuilder();
				// A new web password is generated on every pass, so an update also replaces
				// pac_senhaweb.
				final String senhaWeb = Funcoes.gerarSenhaWeb();
				String codigo = "";
				long codigoOrigemPaciente = -1;
				
				//Verifica se o paciente ja existe para poder alterar ao inves de adicionar novo
				if (p.getOperacao().equals("I")){
					try{
						// If the sequence can't be read, codigoOrigemPaciente stays -1 and the
						// code is built from that value.
						codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(st, "paciente", filial));
					}catch(Exception e){
						Servidor.mensagemLog(bufferLog, e.getMessage());
					}
					codigo = DBUtil.formatarValorParaIntegracao(filial, String.valueOf(codigoOrigemPaciente), !ParametrosGerais.getTipoIntegracao().equals("N"), 7);
				}else{
					buf.setLength(0);
					// filial is concatenated into the SQL as is, while the patient code is escaped
					// with textoDB and quoted.
					buf.append("select pac_codigo from paciente where fil_codigo = ").append(filial);
					buf.append(" and pac_codigoapoiado = '").append(StringUtil.textoDB(p.getCodigo())).append("'");
					//otimizacao.. so busca o paciente pelo codgioapoiado se nao tiver conectividade,
					buf.append(" and con_codigo is null ");
					try{
						final ResultSet rs = Conexao.executeQuery(st, buf);
						if (rs.next()){
							codigo = rs.getString("pac_codigo");
						}else{
							//se nao encontrar o paciente pelo codigoapoiado, valida pelo codigo original
							if (!Funcoes.textoVazio(p.getCodigoApoiado()) && Funcoes.isNumeric(p.getCodigoApoiado())){
								// This fallback uses the code only when it is non-empty and
								// numeric. Otherwise codigo stays "" and the check below skips the
								// patient.
								codigo = p.getCodigoApoiado();
							}
						}
					}catch(SQLException ex){
						Servidor.mensagemLog(bufferLog, ex.getMessage());
					}
				}
				
				// A non-numeric code means the patient is dropped without a write, and it has
				// already been removed from the queue.
				if (Funcoes.isNumeric(codigo)){
	
					String tipoLogradouro = Tipos.tipoLogradouroDescricao(p.getTipoLogradouro());
					
					// Any operation other than "I" becomes an UPDATE keyed on fil_codigo and
					// pac_codigo, which are the only fields added with the key flag set.
					final SalvaDados salvar = new SalvaDados("paciente", p.getOperacao().equals("I") ? SalvaDados.INSERT : SalvaDados.UPDATE );
					salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
					salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
					salvar.adicionaCampo("pac_nome", 0, true, false, StringUtil.textoDB(p.getNome()));
					salvar.adicionaCampo("pac_sexo", 0, true, false, StringUtil.textoDB(p.getSexo().toUpperCase()));
					salvar.adicionaCampo("pac_datanasc", 1, true, false, p.getDataNascimento());
					salvar.adicionaCampo("pac_vip", 4, true, false, false);
					salvar.adicionaCampo("pac_grpsangue", 0, true, false, "");
					salvar.adicionaCampo("pac_fatorrh", 0, true, false, "");
					salvar.adicionaCampo("pac_fatordu", 0, true, false, "");
					salvar.adicionaCampo("pac_cor", 0, true, false, "B");
					salvar.adicionaCampo("pac_observ", 0, true, false, StringUtil.textoDB(p.getObservacao()));
					salvar.adicionaCampo("pac_senhaweb", 0, true, false, StringUtil.textoDB(senhaWeb));
					salvar.adicionaCampo("pac_fumante", 0, true, false, "I");
					salvar.adicionaCampo("pac_diabetico", 0, true, false, "I");
					salvar.adicionaCampo("pac_maladireta", 4, true, false, true);
					salvar.adicionaCampo("pac_rg", 0, true, false, StringUtil.textoDB(p.getRg()));
					salvar.adicionaCampo("pac_cpf", 0, true, false, StringUtil.textoDB(p.getCpf()));
					salvar.adicionaCampo("pac_tipopessoa", 0, true, false, "F");
					salvar.adicionaCampo("pac_pai", 0, true, false, StringUtil.textoDB(p.getPai()));
					salvar.adicionaCampo("pac_mae", 0, true, false, StringUtil.textoDB(p.getMae()));
					salvar.adicionaCampo("pac_estcivil", 0, true, false, "I");
					// The creation time and creating user are set only on insert. The alteration
					// columns below are written on every operation.
					if (p.getOperacao().equals("I")){
						salvar.adicionaCampo("pac_datahora", 5, true, false, 0);
						salvar.adicionaCampo("usr_codigo", 0, true, false, StringUtil.textoDB(codigoUsuario));
					}
					salvar.adicionaCampo("pac_datahoraalteracao", 5, true, false, 0);
					salvar.adicionaCampo("usr_codalteracao", 0, true, false, StringUtil.textoDB(codigoUsuario));
					salvar.adicionaCampo("pac_fax", 0, true, false, StringUtil.textoDB(p.getFax()));
					salvar.adicionaCampo("pac_celular", 0, true, false, StringUtil.textoDB(p.getCelular()));
					salvar.adicionaCampo("pac_fonecomercial", 0, true, false, StringUtil.textoDB(p.getFoneComercial()));
					salvar.adicionaCampo("pac_fone", 0, true, false, StringUtil.textoDB(p.getFone()));
					salvar.adicionaCampo("pac_complemento", 0, true, false, StringUtil.textoDB(p.getComplemento()));
					// For example, a type description "Rua", endereco "Flores " and number "10"
					// give "Rua Flores, 10". With an empty number the result is "Rua Flores ",
					// because the endereco is not trimmed.
					salvar.adicionaCampo("pac_endereco", 0, true, false, StringUtil.textoDB(Funcoes.textoVazio(p.getNumeroEndereco()) ? tipoLogradouro+" "+p.getEndereco() : tipoLogradouro+" "+p.getEndereco().trim()+", "+p.getNumeroEndereco()));
					salvar.adicionaCampo("pac_email", 0, true, false, StringUtil.textoDB(p.getEmail()));
					salvar.adicionaCampo("pac_anomes", 0, true, false, p.getAnoMes());
					salvar.adicionaCampo("pac_idade", 2, true, false, p.getIdade());
					salvar.adicionaCampo("pac_cep", 0, true, false, StringUtil.textoDB(p.getCep()));
					salvar.adicionaCampo("pac_nomecontato", 0, true, false, StringUtil.textoDB(p.getContato()));
					salvar.adicionaCampo("pac_fonecontato", 0, true, false, StringUtil.textoDB(p.getFoneContato()));
					salvar.adicionaCampo("pac_codigoapoiado", 0, true, false, String.valueOf(p.getCodigo()));
					try{
						// Integer.parseInt fails for a code above the int range. That exception
						// goes to the rollback branch like any other.
						DBUtil.gravaAutoCopia(filial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente(), "paciente", Integer.parseInt(codigo), false, codigoOrigemPaciente, null);
						if (p.getOperacao().equals("A")){
							//Grava a informação referente a exportação ao LAB web dos resultados
							salvar.limpar();
							salvar.setTabela("pacientelabexterno");
							salvar.setOperacao(SalvaDados.UPDATE);
							salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
							salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
							salvar.adicionaCampo("ple_exportado", 4, false, false, false);
							DBUtil.gravaAutoCopia(filial, st, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente(), null, -1, false, -1, null);
						}
						exportarWeb(st, codigo, senhaWeb, p);
						// Reached only after every write and export insert succeeds.
						Conexao.arquivaSQL();
					}catch(Exception e){
						try{
							// A failure in the rollback itself is ignored, so the original error
							// is still logged.
							Conexao.anulaSQL();
						}catch(SQLException e1){}
						Servidor.mensagemLog(bufferLog, e.getMessage());
						e.printStackTrace();
					}				
				}
			}
			try{
				sleep(10);
			}catch(Exception e){}
		}
	}

	/**
	 * Queues a web export command for this filial when its data loads, export is enabled and its
	 * base type is non-empty. Then, when the copy settings list other filiais, it also queues a
	 * command for each listed filial that passes isGerarComando. The command is "I" for an insert
	 * and "A" for everything else.
	 */
	private void exportarWeb(Statement st, String codigoEvtevex, String senhaWeb, DadosPaciente p) throws SQLException{
		String baseWeb = "";
		final FilialService filService = new FilialService();
		final FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, filial);
		if (Funcoes.carregouVO(filialVO)){
			baseWeb = filialVO.getTipoBase();
			if (Funcoes.isExportarBaseWeb(filialVO) && !Funcoes.textoVazio(baseWeb)){
				String[] comando = new String[]{"codigoBase", filialVO.getTipoBase(), "codigoPaciente", codigoEvtevex, "nomePaciente", StringUtil.textoDB(p.getNome()),  "senhaPaciente", StringUtil.textoDB(senhaWeb), "cpfPaciente", StringUtil.textoDB(p.getCpf())};
				DBUtil.insereExportaWeb(filial, st, "paciente", (p.getOperacao().equals("I")?"I":"A"), comando);
			}

			// The copy loop uses a second statement, separate from st.
			final Statement st2 = Conexao.getStatement();
			//copiar paciente para outras filiais
			if (!Funcoes.textoVazio(StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais"))){						
				final ArrayList<FilialVOAux> listFiliais = filService.getListFilialVOExportaBaseWeb(StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais"));				
				for (FilialVOAux fil : listFiliais) {
					if (Funcoes.carregouVO(fil) && isGerarComando(fil)){
						String[] comando = new String[]{"codigoBase", fil.getTipoBase(), "codigoPaciente", codigoEvtevex, "nomePaciente", StringUtil.textoDB(p.getNome()),  "senhaPaciente", StringUtil.textoDB(senhaWeb), "cpfPaciente", StringUtil.textoDB(p.getCpf())};
						DBUtil.insereExportaWeb(String.valueOf(fil.getCodigo()), st2, "paciente", (p.getOperacao().equals("I")?"I":"A"), comando);
					}
				}
			}
		}
	}

	/**
	 * A filial qualifies only when its base type is non-empty and its code equals this thread's
	 * filial. parseInt throws if filial is not numeric.
	 */
	private boolean isGerarComando(FilialVOAux fil){
		return !Funcoes.textoVazio(fil.getTipoBase()) && fil.getCodigo().equals(Integer.parseInt(filial));
	}
	
	/**
	 * This is the only producer. The lock pairs with the remove(0) in run().
	 */
	public void adicionaPaciente(DadosPaciente p){
		synchronized (pacientes) {
			pacientes.add(p);
		}
	}	
	
	public void setFilial(String filial){
		this.filial = filial;
	}
	public void setUsuario(String usuario) {
		this.codigoUsuario = usuario;
	}
}
