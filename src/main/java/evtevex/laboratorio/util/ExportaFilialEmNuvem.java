/*
 * Copies every row that belongs to one branch code into the same tables under another branch code,
 * all in the local PostgreSQL database. Afterwards it moves each listed per-branch sequence up to
 * the highest code found in the destination branch. The command line gives the source and
 * destination codes, plus an optional word that switches on test mode. The constructor runs the
 * whole job: it checks that both branches exist, then calls exportar. exportar copies the tables
 * in array order and then adjusts the sequences, all on one Statement from Conexao. Test mode only
 * changes which Conexao call ends the run and the wording of the final message.
 */
package evtevex.laboratorio.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ExportaFilialEmNuvem {
    
    public static void main(String[] args) {
        
        boolean testar = false;
        
        // Variaveis must be filled in before the first Conexao call, because the helper methods
        // below take their statements from Conexao.
        final String url = "jdbc:postgresql://localhost/evtevex";
        Variaveis.caminhoBanco = url;
        Variaveis.filialPadrao = "1";
        
        // Needs at least two arguments, and both must be numeric, for example "1 2" or "1 2
        // teste". Otherwise the program prints a message and exits with status 0.
        if (args == null || args.length < 2 || !Funcoes.isNumeric(args[0]) || !Funcoes.isNumeric(args[1])) {
            System.out.println("Filiais incorretas");
            System.exit(0);
        }
        
        int filialOrigem = Integer.parseInt(args[0]);
        int filialDestino = Integer.parseInt(args[1]);
        
        // Any argument equal to "teste", in any letter case, turns test mode on. Because the first
        // two arguments must be numeric, the word can only match from the third position onward.
        testar = temParametroTestar(args);
        
        System.out.println(String.format("Filial de origem: %s", args[0]));
        System.out.println(String.format("Filial de destino: %s", args[1]));
        
        // The constructor does all of the work, so nothing else happens after this call.
        new ExportaFilialEmNuvem(filialOrigem, filialDestino, testar);
    }
    
    /**
     * Returns true as soon as one argument matches, and false for a null or empty array.
     */
    private static boolean temParametroTestar(String[] args) {
        boolean retorno = false;
        
        if (args != null && args.length > 0) {
            for (String arg : args) {
                if (arg.equalsIgnoreCase("teste")) {
                    retorno = true;
                    break;
                }
            }
        }

        return retorno;
    }
    
    public ExportaFilialEmNuvem(int filialOrigem, int filialDestino, boolean teste) {
        
        // Both lookups run before any message is printed, so a run where both branches are missing
        // reports both.
        boolean origemExiste = filialExiste(filialOrigem);
        boolean destinoExiste = filialExiste(filialDestino);
        
        if (!origemExiste || !destinoExiste) {
            
            if (!origemExiste) {
                System.out.println("Filial de origem não localizada");
            }
            
            if (!destinoExiste) {
                System.out.println("Filial de destino não localizada");
            }
            
            // The program ends here before any data is touched when either branch is missing.
            System.exit(0);
        }
        
        System.out.println("\n\n== Iniciando exportação ==\n\n");
        
        // A failure during the export is printed and the constructor then returns. Neither
        // anulaSQL nor arquivaSQL is reached in that case.
        try {
            this.exportar(filialOrigem, filialDestino, teste);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    
    /**
     * Checks whether the code has a row in filiais_postocoleta.
     */
    private boolean filialExiste(int filial) {
        
        boolean retorno = false;
        
        Statement st = null;
        ResultSet rs = null;
        
        try {
            
            st = Conexao.getStatement();
            rs = st.executeQuery("select fil_codigo from filiais_postocoleta where fil_codigo = " + filial);
            
            // The first row is enough, so true means at least one matching row exists.
            retorno = rs.next();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            
            Conexao.fecharResultSet(rs);
            Conexao.fecharStatement(st);
        }
        
        return retorno;
    }
    
    
    /**
     * Copies the tables first and fixes the sequences afterwards, because the sequences are set
     * from the highest codes that the copy has just written. Any SQLException stops the loop at
     * the current table and goes back to the caller.
     */
    private boolean exportar(int origem, int destino, boolean teste) throws SQLException {
        
        boolean retorno = false;
        
        // The tables are handled one by one in this order. Each one must have a fil_codigo column,
        // because the copy filters on it and contaLinhas counts by it.
        Tabela[] tabelas = {new Tabela("cidades"), 
                            new Tabela("bairro"), 
                            new Tabela("pais"), 
                            new Tabela("raca"), 
                            new Tabela("alahospital"), 
                            new Tabela("feriados"), 
                            new Tabela("principios"), 
                            new Tabela("metodologia"), 
                            new Tabela("banco"), 
                            new Tabela("especialidades"), 
                            new Tabela("series"), 
                            new Tabela("rota"), 
                            new Tabela("historicos"), 
                            new Tabela("coletas"),  
                            new Tabela("destino"), 
                            new Tabela("grupo"), 
                            new Tabela("tipomaterial"), 
                            new Tabela("especie"), 
                            new Tabela("situacao"), 
                            new Tabela("taxa"), 
                            new Tabela("tabelaprecoexames"), 
                            new Tabela("medicamentos"), 
                            new Tabela("medico"), 
                            new Tabela("celulaestoque"), 
                            new Tabela("agencia"), 
                            new Tabela("recipientes"), 
                            new Tabela("motivoscancelamentos"), 
                            new Tabela("exames"), 
                            new Tabela("tipomaterialcoleta"), 
                            new Tabela("examelayout"), 
                            new Tabela("examesreacao"), 
                            new Tabela("examessolucao"), 
                            new Tabela("formapagto"), 
                            new Tabela("centrocusto"), 
                            new Tabela("historicopadrao"), 
                            new Tabela("motivoalteracao"), 
                            new Tabela("categoriaprodutoalimentos"), 
                            new Tabela("origemnaoconformidade"), 
                            new Tabela("labexterno"), 
                            new Tabela("examesdb"), 
                            new Tabela("examesalvaro"), 
                            new Tabela("examematgrupo"), 
                            new Tabela("examessaomarcos"), 
                            new Tabela("materialexame"), 
                            new Tabela("produtoalimentos"), 
                            new Tabela("material"), 
                            new Tabela("materialcoleta"), 
                            new Tabela("entidade"), 
                            new Tabela("servico"), 
                            new Tabela("layout"), 
                            new Tabela("planoconta"), 
                            new Tabela("banhomaria"), 
                            new Tabela("salaatendimento"), 
                            new Tabela("geladeiras"), 
                            new Tabela("motivocontato"), 
                            new Tabela("convenios"), 
                            new Tabela("prioridade"), 
                            new Tabela("termoconsentimento"), 
                            new Tabela("prazoentrega"), 
                            new Tabela("estantes"), 
                            new Tabela("setores"), 
                            new Tabela("interface"), 
                            new Tabela("unidadesaude"), 
                            new Tabela("examesatitude"), 
                            new Tabela("examehistorico"), 
                            new Tabela("medicoespecialidades"), 
                            new Tabela("adicionalfatura"), 
                            new Tabela("examematconvenioprazo"), 
                            new Tabela("exameagrupaexameconvenio"), 
                            new Tabela("motivorecoleta"), 
                            new Tabela("examesrede"), 
                            new Tabela("examesbalague"), 
                            new Tabela("contacorrente"), 
                            new Tabela("modelotermoconsentimento"), 
                            new Tabela("examesprincipios"), 
                            new Tabela("examematinterface"), 
                            new Tabela("tabelaprecoexamesporte"), 
                            new Tabela("exameagrupasituacao"), 
                            new Tabela("origemplanocusto"), 
                            new Tabela("recipcoleta"), 
                            new Tabela("agrupasituacao"), 
                            new Tabela("procedencianaoconformidade"), 
                            new Tabela("examematcoletalabexterno"), 
                            new Tabela("conveniodesconto"), 
                            new Tabela("fichatecnicamaterial"), 
                            new Tabela("examessyslab"), 
                            new Tabela("paciente"), 
                            new Tabela("pacientemedicamento"), 
                            new Tabela("apropriaplanoconta"), 
                            new Tabela("examesdelta"), 
                            new Tabela("filialfatura"), 
                            new Tabela("examesjalis"), 
                            new Tabela("unidademedida"), 
                            new Tabela("medicocontato"), 
                            new Tabela("examesmatrix"), 
                            new Tabela("tagsresultadoanterior"), 
                            new Tabela("examelayoutmetodo"), 
                            new Tabela("medicoconvenio"), 
                            new Tabela("conveniosvencimento"), 
                            new Tabela("medicoconveniotiss"), 
                            new Tabela("examesetor"), 
                            new Tabela("conveniocotaexame"), 
                            new Tabela("examespardini"), 
                            new Tabela("examessergiofranco"), 
                            new Tabela("geladeirasprateleiras"), 
                            new Tabela("recipmaterial"), 
                            new Tabela("embalagemproduto"), 
                            new Tabela("formapagtoparcelas"), 
                            new Tabela("examematcoleta"), 
                            new Tabela("conveniocotaexamesituacao"), 
                            new Tabela("reciptriagem"), 
                            new Tabela("identificadorlamina"), 
                            new Tabela("conversaounidade"),
                            new Tabela("conveniospreco"), 
                            new Tabela("saldocontas"), 
                            new Tabela("agrupaexameconvenio"), 
                            new Tabela("examematintdesmembrar"), 
                            new Tabela("destinoconvlayout"),
                            new Tabela("examematcoletajalis"),
                            new Tabela("conveniounidadesaude"),
                            new Tabela("despcobranca"),
                            new Tabela("servicoimposto"),
                            new Tabela("examesmatconvenio"),
                            new Tabela("detalhetabelapreco"),
                            new Tabela("acaonaoconformidade"),
                            new Tabela("detalhetabelaprecometodologia"),
                            new Tabela("medprincipios")
                        };
        
        
        // Each entry pairs a table with the column whose maximum decides the new value of that
        // table's branch sequence.
        Sequencia[] sequencias = {
                            new Sequencia("historicos", "his_codigo"), 
                            new Sequencia("prazoentrega", "prz_codigo"), 
                            new Sequencia("materialcoleta", "mco_codigo"), 
                            new Sequencia("cidades", "cid_codigo"), 
                            new Sequencia("recipientes", "rec_codigo"), 
                            new Sequencia("metodologia", "met_codigo"), 
                            new Sequencia("layout", "lay_codigo"), 
                            new Sequencia("medicamentos", "mto_codigo"), 
                            new Sequencia("principios", "prc_codigo"), 
                            new Sequencia("situacao", "sit_codigo"), 
                            new Sequencia("tipomaterial", "tpm_codigo"), 
                            new Sequencia("tabelaprecoexames", "tpe_codigo"), 
                            new Sequencia("especialidades", "esp_codigo"), 
                            new Sequencia("prioridade", "pri_codigo"), 
                            new Sequencia("historicopadrao", "hpa_codigo"), 
                            new Sequencia("contacorrente", "cco_reduzido"), 
                            new Sequencia("convenios", "con_codigo"), 
                            new Sequencia("material", "mat_codigo"), 
                            new Sequencia("setores", "set_codigo"), 
                            new Sequencia("interface", "int_codigo"), 
                            new Sequencia("paciente", "pac_codigo"), 
                            new Sequencia("planoconta", "plc_reduzido"), 
                            new Sequencia("labexterno", "lae_codigo"), 
                            new Sequencia("geladeiras", "gel_codigo"), 
                            new Sequencia("estantes", "ett_codigo"), 
                            new Sequencia("raca", "rac_codigo"), 
                            new Sequencia("especie", "epc_codigo"), 
                            new Sequencia("formapagto", "fpg_codigo"), 
                            new Sequencia("centrocusto", "ccu_reduzido"), 
                            new Sequencia("motivoscancelamentos", "mov_codigo"), 
                            new Sequencia("entidade", "ent_codigo"), 
                            new Sequencia("servico", "svc_codigo"), 
                            new Sequencia("embalagemproduto", "emb_codigo"), 
                            new Sequencia("celulaestoque", "cel_codigo"), 
                            new Sequencia("rota", "rot_codigo"), 
                            new Sequencia("salaatendimento", "sal_codigo"), 
                            new Sequencia("tipomaterialcoleta", "tmc_codigo"), 
                            new Sequencia("motivoalteracao", "mva_codigo"), 
                            new Sequencia("motivocontato", "mct_codigo"), 
                            new Sequencia("banhomaria", "ban_codigo"), 
                            new Sequencia("acaonaoconformidade", "anc_codigo"), 
                            new Sequencia("procedencianaoconformidade", "pnc_codigo"), 
                            new Sequencia("pais", "pai_codigo"), 
                            new Sequencia("origemnaoconformidade", "onc_codigo"), 
                            new Sequencia("taxa", "tax_codigo"), 
                            new Sequencia("categoriaprodutoalimentos", "cpl_codigo"), 
                            new Sequencia("produtoalimentos", "pal_codigo"), 
                            new Sequencia("motivorecoleta", "mrc_codigo"), 
                            new Sequencia("termoconsentimento", "mtc_codigo")
                        };
        
        
        // This single statement is used for every insert and setval in this method. The helper
        // methods open statements of their own.
        Statement st = Conexao.getStatement();
        
        // In PostgreSQL, the replica role stops ordinary triggers from firing for the rest of the
        // session. That includes the triggers that check foreign keys, so the rows are copied
        // without them.
        st.executeUpdate("set session_replication_role = replica");
        
        for (Tabela tabela : tabelas) {
            
            System.out.print(String.format("Inserido registros em %-30s", tabela.nome));
            
            // The columns come from information_schema.columns, matched on the table name only.
            String[] colunas = this.buscaColunasTabela(tabela.nome);
            
            if (colunas.length > 0) {
                
                // The target column list, in the same order that the query returned the columns.
                StringBuilder cols = new StringBuilder();
                
                for (int i = 0; i < colunas.length; i++) {
                    
                    if (i > 0) {
                        cols.append(",");
                    }
                    
                    cols.append(colunas[i]);
                }
                
                // The select list uses the same order as cols, so each value lands in its own
                // column. The one change is that fil_codigo is replaced by the destination code as
                // a number.
                StringBuilder copyCols = new StringBuilder();
                
                for (int i = 0; i < colunas.length; i++) {
                    
                    if (i > 0) {
                        copyCols.append(",");
                    }
                    
                    // The match ignores letter case, so FIL_CODIGO is replaced the same way as
                    // fil_codigo.
                    if (colunas[i].equalsIgnoreCase("fil_codigo")) {
                        copyCols.append(String.valueOf(destino));
                    } else {
                        copyCols.append(colunas[i]);
                    }
                }
                
                // Example for a table cidades(fil_codigo, cid_codigo, cid_nome) with origin 1 and
                // destination 2: insert into cidades(fil_codigo,cid_codigo,cid_nome) (select
                // 2,cid_codigo,cid_nome from cidades where fil_codigo = 1).
                StringBuilder buf = new StringBuilder();
                
                buf.append("insert into ").append(tabela.nome);
                buf.append("(").append(cols.toString()).append(")");
                buf.append(" (select ").append(copyCols.toString()).append(" from ").append(tabela.nome);
                buf.append(" where fil_codigo = ").append(origem);
                buf.append(")");
                
                st.execute(buf.toString());
                
                // The number printed is the total number of destination rows in the table,
                // including any rows that were there before this copy.
                System.out.println("\tOK\t\t" + String.valueOf(this.contaLinhas(tabela.nome, destino)));
                
            } else {
                // Reached when information_schema returns no columns, for instance when the table
                // name does not exist. The table is skipped and the loop goes on.
                System.out.println(String.format("Sem colunas para exportar na tabela %s", tabela));
            }
        }
        
        System.out.println("\n\n== Verificando valores de sequência ==\n");
        
        for (Sequencia seq : sequencias) {
            
            System.out.print(String.format("Validando %-30s", seq.sequencia));
            
            // Returns 0 when the destination branch has no rows in this table.
            BigInteger maior = this.maiorCodigo(seq.sequencia, seq.pk, destino);
            
            String value = maior.toString();
            
            // A maximum of 0 leaves the sequence unchanged, and the 0 is still printed below.
            if (maior.compareTo(BigInteger.valueOf(0)) > 0) {
                
                // The sequence name is built from the table and the branch, for example
                // paciente_2_sequence for destination 2.
                String tmp = seq.sequencia + "_" + String.valueOf(destino) + "_sequence";
                
                // Only the patient value is reshaped, by limpaValorSequenciaPaciente, before it is
                // given to setval.
                if (seq.sequencia.equals("paciente")) {
                    value = this.limpaValorSequenciaPaciente(maior.toString());
                }
                
                // setval stores the highest code found in the destination branch, so the next
                // value drawn from the sequence follows it.
                st.execute("select setval('" + tmp + "', " + value + ")");
            }
            
            // Prints the value that was given to setval, or 0 when the sequence was skipped.
            System.out.println(value);
        }
        
        System.out.println("\n\n==Processo finalizado" + (teste ? " - ANULADO" : "") + "==");
        System.out.println("VERIFIQUE A SEQUÊNCIA DA TABELA DE PACIENTES");
        
        // Test mode decides which Conexao call ends the run. The banner above adds ANULADO in test
        // mode.
        if (teste) {
            Conexao.anulaSQL();
        } else {
            Conexao.arquivaSQL();
        }
        
        return retorno;
    }
    
    
    /**
     * Reads the column names with a separate statement and closes it before returning. An empty
     * array means that no columns were found.
     */
    private String[] buscaColunasTabela(String tabela) throws SQLException {
        
        ArrayList<String> retorno = new ArrayList<>();
        
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery("SELECT column_name FROM information_schema.columns WHERE table_name = '" + tabela + "'");
        
        while (rs.next()) {
            
            retorno.add(rs.getString(1));
        }
        
        rs.close();
        st.close();
        
        return retorno.toArray(new String[retorno.size()]);
    }
    
    /**
     * Counts the rows that have the given branch code, reading the count as text into a
     * BigInteger. If no row comes back, the result stays 0.
     */
    private BigInteger contaLinhas(String tabela, int filial) throws SQLException {
        
        BigInteger retorno = BigInteger.valueOf(0);
        
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery("SELECT count(fil_codigo) FROM " + tabela + " WHERE fil_codigo = " + filial);
        
        if (rs.next()) {
            
            retorno = new BigInteger(rs.getString(1));
        }
        
        rs.close();
        st.close();
        
        return retorno;
    }
    
    /**
     * coalesce turns the max of an empty set into 0, so a branch with no rows gives 0, not null.
     * The value is then read as text into a BigInteger.
     */
    private BigInteger maiorCodigo(String tabela, String pk, int filial) throws SQLException {
        
        BigInteger retorno = BigInteger.valueOf(0);
        
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery("SELECT coalesce(max(" + pk + "), 0) FROM " + tabela + " WHERE fil_codigo = " + filial);
        
        if (rs.next()) {
            
            retorno = new BigInteger(rs.getString(1));
        }
        
        rs.close();
        st.close();
        
        return retorno;
    }
    
    /**
     * Values shorter than 8 characters are returned unchanged. For longer ones, when the first
     * digit is not zero and the next two are zero, the first digit is dropped. For example,
     * 20000150 becomes 0000150, which setval reads as the number 150. By contrast, 21000150 and
     * 1234567 stay as they are.
     */
    private String limpaValorSequenciaPaciente(String valor) {
        
        if (valor.length() < 8) {
            return valor;
        }
        
        if (!this.charIgual(valor.charAt(0), "0") && this.charIgual(valor.charAt(1), "0") && this.charIgual(valor.charAt(2), "0")) {
            return valor.substring(1);
        } else {
            return valor;
        }
    }
    
    /**
     * Compares one character with a string, ignoring letter case, by turning the character into a
     * string first.
     */
    private boolean charIgual(char c, String s) {
        
        return String.valueOf(c).equalsIgnoreCase(s);
    }
}
