/*
 * Command-line tool that takes a database host, a branch code and an agreement code, and points
 * the shared connection settings at the evtevex PostgreSQL database on that host. It reads every
 * exam of that branch and agreement's requisitions dated from 2017-09-01 onward. For each exam it
 * checks exportaintegracaooperadora for an existing row with the same branch, requisition, exam
 * and agreement. Where none exists, it inserts an integration record under the protocol found for
 * "V" as a result-sending operation and prints the exam's codes. The statement and the connection
 * are released in all cases, and the process then exits.
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.IntegracaoOperadoraUnimedVTRP;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class GerarVTRP
{

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {

        // Any count other than exactly three arguments prints the usage line and ends the process
        // with status 0.
        if (args == null || args.length != 3)
        {
            System.out.println("argumentos incorretos: ip_banco filial convenio");
            System.exit(0);
        }
        final String ip = args[0];
        final String filial = args[1];
        final String convenio = args[2];

        // The database name is fixed as evtevex. Only the host part, which a JDBC URL also allows as
        // host:port, comes from the command line.
        Variaveis.caminhoBanco = "jdbc:postgresql://" + ip + "/evtevex";
        // Both static settings are assigned before Conexao.getStatement() runs, so any use of them
        // while connecting sees this host and branch.
        Variaveis.filialPadrao = filial;
        Statement st = Conexao.getStatement();
        try
        {

            StringBuilder buf = new StringBuilder();
            buf.append("select r.fil_codigo,r.con_codigo, r.req_codigo, r.pac_codigo, er.exa_codigo, er.mco_codigo from requisicao r ");
            buf.append("inner join examerequisicao er on (r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo)");
            buf.append("where r.req_data >= '2017-09-01'");
            buf.append(" and r.fil_codigo = ?");
            buf.append(" and r.con_codigo = ?");

            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            // A non-numeric branch or agreement throws NumberFormatException here; the outer catch
            // prints only its message, and the finally block still closes everything.
            ps.setInt(1, Integer.parseInt(filial.trim()));
            ps.setLong(2, Long.parseLong(convenio.trim()));

            ResultSet rs = ps.executeQuery();

            StringBuilder bu = new StringBuilder();

            bu.append("select eio_codigo from exportaintegracaooperadora where fil_codigo = ?");
            bu.append(" and req_codigo = ?");
            bu.append(" and exa_codigo = ?");
            bu.append(" and con_codigo = ?");

            // The lookup is prepared once and reused for every row, with new parameters bound each
            // time.
            PreparedStatement st2 = st.getConnection().prepareStatement(bu.toString());

            while (rs.next())
            {

                st2.setInt(1, rs.getInt("fil_codigo"));
                st2.setObject(2, rs.getObject("req_codigo"));
                st2.setString(3, rs.getString("exa_codigo"));
                st2.setObject(4, rs.getObject("con_codigo"));

                ResultSet rs2 = st2.executeQuery();

                // Only exams with no export row yet are inserted, so a second run over the same
                // data adds nothing new. The material code is not part of this check.
                if (!rs2.next())
                {
                    // After the operation type, the arguments alternate between a literal name and
                    // the matching value taken from the current row.
                    IntegracaoOperadoraUnimedVTRP.insereIntegracaoOperadora(st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getProtocoloCodigo("V"), String.valueOf(rs.getInt("fil_codigo")), rs.getString("con_codigo"), rs.getString("req_codigo"), rs.getString("pac_codigo"), rs.getString("exa_codigo"), rs.getString("mco_codigo"), AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", String.valueOf(rs.getInt("fil_codigo")), "codreq", rs.getString("req_codigo"), "codexa", rs.getString("exa_codigo"), "codmat", rs.getString("mco_codigo"));
                    
                    System.out.println("Convenio: " + rs.getString("con_codigo"));
                    System.out.println("Requisicao: " + rs.getString("req_codigo"));
                    System.out.println("Paciente: " + rs.getString("pac_codigo"));
                    System.out.println("Exame: " + rs.getString("exa_codigo"));
                    System.out.println("Material: " + rs.getString("mco_codigo"));
                }                
            }
        } catch (Exception e)
        {
            // The first failure ends the loop; rows processed before it keep their inserts.
            System.out.println(e.getMessage());
        } finally
        {
            // The finally block runs on success and on failure, so the statement is closed and the
            // connection shut down either way.
            Conexao.fecharStatement(st);
            Conexao.shutdown();
        }
        System.out.println("Fim");
        // The process exits with status 0 even when an error was printed.
        System.exit(0);
    }

}
