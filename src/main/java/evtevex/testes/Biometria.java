/*
 * Exercises a fingerprint reader through the NBioBSPJNI library from console entry points.
 * getDispositivos lists attached readers, capturar opens one reader, takes a single capture and
 * returns it as a text-encoded FIR, and verificar captures again and matches that capture against
 * a given text FIR. main chains these: it prints the readers, captures from reader 2 into temp1,
 * then needs a second finger on the same reader and prints whether the two match. main2 uses the
 * first enumerated reader and, depending on whether arguments are given, either enrolls captures
 * or searches stored ones.
 */
package evtevex.testes;

import com.nitgen.SDK.BSP.NBioBSPJNI;

import evtevex.comum.Variaveis;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Biometria {
    
    /**
     * Holds the text FIR captured in main so the same string can be handed to verificar.
     */
    private static String temp1 = "";
    
    private static NBioBSPJNI.DEVICE_INFO_EX[] getDispositivos(){
        NBioBSPJNI bsp = new NBioBSPJNI();
        NBioBSPJNI.DEVICE_ENUM_INFO EnumInfo = bsp.new DEVICE_ENUM_INFO();
        bsp.EnumerateDevice(EnumInfo);
        ArrayList<NBioBSPJNI.DEVICE_INFO_EX> dispositivos = new ArrayList<NBioBSPJNI.DEVICE_INFO_EX>();
        // Copies only the first DeviceCount entries, so with no readers attached the result is an
        // empty array.
        for (int i = 0 ; i < EnumInfo.DeviceCount ; i++){
           dispositivos.add(EnumInfo.DeviceInfo[i]);
        }
        return dispositivos.toArray(new NBioBSPJNI.DEVICE_INFO_EX[dispositivos.size()]);
    }

    
    /**
     * Each call builds its own NBioBSPJNI, opens the reader, captures once and closes it, so
     * callers keep no device state; the reader is picked by NameID only.
     */
    private static String capturar(short idDispositivo){
        NBioBSPJNI bsp = new NBioBSPJNI();
        NBioBSPJNI.DEVICE_INFO_EX info = bsp.new DEVICE_INFO_EX();
        info.NameID = idDispositivo;
        bsp.OpenDevice(info.NameID, info.Instance);
        NBioBSPJNI.FIR_HANDLE hSavedFIR = bsp.new FIR_HANDLE();
        NBioBSPJNI.INPUT_FIR inputFIR = bsp.new INPUT_FIR();
        bsp.Capture( hSavedFIR );
        String retorno = "";
        // Text conversion happens only when Capture reported no error; otherwise a message is
        // shown and retorno stays empty.
        if(!bsp.IsErrorOccured())
        {
            // Capture success
            inputFIR.SetFIRHandle( hSavedFIR );

            NBioBSPJNI.FIR_TEXTENCODE textSavedFIR = bsp.new FIR_TEXTENCODE();
            inputFIR.SetTextFIR( textSavedFIR );
            bsp.GetTextFIRFromHandle( hSavedFIR, textSavedFIR );
            retorno = textSavedFIR.TextFIR;
        } else {
            // Capture fail
            ErrorLogger.mostraMensagem(null, "Erro ao obter impressão digital", null);
        }
        
        // Runs after both branches, so the reader is closed after a failed capture too.
        bsp.CloseDevice(info.NameID);
        
        return retorno;
    }
    
    /**
     * Pega uma impressao da leitora e compara com a passada
     * @param idDispositivo dispositivo usado na captura
     * @param impressaoOriginal impressao em texto a comparar
     * @return resultado da comparacao
     */
    private static boolean verificar(short idDispositivo, String impressaoOriginal){
        // The capture opens and closes the reader itself, so the match below runs with no open
        // device.
        String capturada = capturar(idDispositivo);

        NBioBSPJNI bsp = new NBioBSPJNI();

        NBioBSPJNI.FIR_TEXTENCODE textoFIROrigem = bsp.new FIR_TEXTENCODE();
        NBioBSPJNI.FIR_TEXTENCODE textoFIRVerificar = bsp.new FIR_TEXTENCODE();
        NBioBSPJNI.FIR_PAYLOAD payload = bsp.new FIR_PAYLOAD();
        textoFIROrigem.TextFIR = impressaoOriginal;
        textoFIRVerificar.TextFIR = capturada;
        NBioBSPJNI.INPUT_FIR inputOrigem = bsp.new INPUT_FIR();
        NBioBSPJNI.INPUT_FIR inputVerificar = bsp.new INPUT_FIR();
        inputOrigem.SetTextFIR(textoFIROrigem);
        inputVerificar.SetTextFIR(textoFIRVerificar);
        Boolean retorno = new Boolean(false);
        // The stored impressaoOriginal is the first argument and the fresh capture the second;
        // payload is not read afterwards.
        bsp.VerifyMatch(inputOrigem, inputVerificar, retorno, payload);
        return retorno.booleanValue();
    }

    public static void main(String[] args) {
        for(NBioBSPJNI.DEVICE_INFO_EX s:Biometria.getDispositivos()){
            System.out.println(s.Name + ":" + s.NameID);
        }
        // verificar performs its own capture, so the finger must be placed twice.
        temp1 = Biometria.capturar((short)2);
        System.out.println("Finger:" + temp1);
        System.out.println("Check:" + Biometria.verificar((short)2, temp1));
        
    }
    
    /**
     * Reads DeviceInfo[0], so at least one enumerated reader is needed; every capture reuses the
     * same hSavedFIR handle.
     */
    public static void main2(String[] args) {
        NBioBSPJNI bsp = new NBioBSPJNI();
        NBioBSPJNI.DEVICE_ENUM_INFO EnumInfo = bsp.new DEVICE_ENUM_INFO();
        bsp.EnumerateDevice(EnumInfo);

        System.out.println ("Encontrado: " + EnumInfo.DeviceCount + " dispositivos");
        NBioBSPJNI.DEVICE_INFO_EX info = EnumInfo.DeviceInfo[0];
        System.out.println (info.NameID + ">>" + info.Description + ">>" + info.DeviceID);

        System.out.println("Aberto:" + bsp.OpenDevice(info.NameID, info.Instance));

        NBioBSPJNI.IndexSearch indexSearch = bsp.new IndexSearch();
        NBioBSPJNI.FIR_HANDLE hSavedFIR = bsp.new FIR_HANDLE();
        hSavedFIR = bsp.new FIR_HANDLE();
        NBioBSPJNI.INPUT_FIR inputFIR = bsp.new INPUT_FIR();
        bsp.new INPUT_FIR();
        if (args == null || args.length == 0){
            // Each pass captures one finger, adds it to the in-memory index with ID i, writes its
            // text to the database and waits for a key; setting i to 5001 ends the loop.
            for(int i = 0; i < 5000; i++){
                NBioBSPJNI.IndexSearch.SAMPLE_INFO sample = indexSearch.new SAMPLE_INFO();
                sample.ID = i;
                System.out.println("Dedo: " + (i+1));            
                NBioBSPJNI.INPUT_FIR inputFIR_ = bsp.new INPUT_FIR();
                bsp.Capture( hSavedFIR );
                inputFIR_.SetFIRHandle( hSavedFIR );
                indexSearch.AddFIR( inputFIR_, i, sample );
                Variaveis.caminhoBanco = "jdbc:postgresql://192.168.200.47/evtevex";
                java.sql.Statement st = evtevex.comum.Conexao.getStatement();

                try {
                    NBioBSPJNI.FIR_TEXTENCODE textSavedFIR = bsp.new FIR_TEXTENCODE();
                    inputFIR.SetTextFIR( textSavedFIR );
                    bsp.GetTextFIRFromHandle( hSavedFIR, textSavedFIR );
                    java.util.Random r = new java.util.Random();
                    // Each update targets pac_codigo k plus a random offset from 0 to 49999, e.g.
                    // k = 1 with offset 10 gives row 11.
                    for(int k= 1; k < 5000; k++){
                        String sql = "update paciente set pac_observ='" + textSavedFIR.TextFIR + "' where pac_codigo = " + (k + r.nextInt(50000)) + " and fil_codigo = 1";
                        st.execute(sql);
                    }

                    
                    // Reached only if every update succeeded; any exception leads to anulaSQL
                    // instead, and the loop continues with the next finger.
                    evtevex.comum.Conexao.arquivaSQL();
                    int tecla = System.in.read();
                    // tecla 'a' encerra o cadastro
                    if (tecla == 97){
                        i = 5001;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    try {
                        evtevex.comum.Conexao.anulaSQL();
                    } catch (Exception e2){
                        e2.printStackTrace();
                    }
                    
                }
            }
            Integer retorno = new Integer(0);
            indexSearch.GetDBCount(retorno);
            System.out.println(retorno);
            indexSearch.SaveDB("/home/usuario/temp/dedos.arq");
        } else {
            // The index is cleared and not used for the search; each stored text FIR is compared
            // one by one with a single fresh capture.
            indexSearch.ClearDB();
            System.out.println("Dedo para localizar");
            NBioBSPJNI.INPUT_FIR inputFIR_2 = bsp.new INPUT_FIR();
            bsp.Capture( hSavedFIR );
            inputFIR_2.SetFIRHandle( hSavedFIR );
            
            NBioBSPJNI.IndexSearch.FP_INFO fpInfo = indexSearch.new FP_INFO();
            evtevex.comum.Variaveis.caminhoBanco = "jdbc:postgresql://127.0.0.1/evtevex";
            java.sql.Statement st = evtevex.comum.Conexao.getStatement();
            try {
                // Rows with null pac_observ are excluded, and the scan stops at the first match
                // after printing its payload.
                ResultSet rs = st.executeQuery("select pac_observ, pac_codigo, pac_nome from paciente where fil_codigo = 1 and pac_observ is not null");
                while (rs.next()){
                    NBioBSPJNI.FIR_TEXTENCODE textSavedFIR = bsp.new FIR_TEXTENCODE();
                    textSavedFIR.TextFIR = rs.getString("pac_observ");
                    NBioBSPJNI.IndexSearch.SAMPLE_INFO sample = indexSearch.new SAMPLE_INFO();
                    sample.ID = rs.getInt("pac_codigo");
                    NBioBSPJNI.INPUT_FIR inputFIR_ = bsp.new INPUT_FIR();
                    inputFIR_.SetTextFIR( textSavedFIR );

                    Boolean oqueah = new Boolean(false);
                    NBioBSPJNI.FIR_PAYLOAD payload = bsp.new FIR_PAYLOAD();
                    bsp.VerifyMatch(inputFIR_2, inputFIR_, oqueah, payload);
                    if(oqueah){
                        System.out.println("localizado " + payload.GetText());
                        break;
                    }
                }
                Integer retorno = 0;
                indexSearch.GetDBCount(retorno);
                System.out.println("Localizados " + retorno);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Reports from the library's last error state after the scan; one specific code prints
            // the not-found message and other errors print nothing.
            if(!bsp.IsErrorOccured())
            {
                System.out.print("LOCALIZADO:");
                System.out.println(fpInfo.ID);
            } else {
                if (bsp.GetErrorCode() == 1286){
                    System.out.println("nao localizado");
                }
            }
        }
        
        // Runs for both paths, closing the reader opened at the start.
        System.out.println("Fechado:" + bsp.CloseDevice(info.NameID, info.Instance));
    }

}
