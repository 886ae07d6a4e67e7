package evtevex.laboratorio.interfaceamento.interfaces.bioradd10;

import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;

public class InterfaceListener
        extends InterfaceASTMListener
{

    public InterfaceListener()
    {
        RecordParser record = new RecordParser();

        record.setInterfaceASTMListener(this);

        super.setASTMRecordParser(record);
    }

    @Override
    public String getErroTraduzido(String erro)
    {
        return null;
    }

    @Override
    public void teste()
    {
        parse(TestesInterface.arruma("[STX]1H|\\^&|||Bio-Rad[SP]CDM[SP]System^CDM[SP]5.1[SP]VII[SP]Instrument[SP]13719|||||||P||20130430220341[CR][ETX]21[LINE]"));
        parse(TestesInterface.arruma("[STX]2P|1[CR][ETX]3F[LINE]"));
        parse(TestesInterface.arruma("[STX]3O|1|010000095304||^^^A1C||||||||||||||||||||1[CR][ETX]F1[LINE]"));
        parse(TestesInterface.arruma("[STX]4R|1|^^^A1a^AREA|1.0||||||||||1[CR][ETX]37[LINE]"));
        parse(TestesInterface.arruma("[STX]5R|2|^^^A1a^TIME|0.199||||||||||1[CR][ETX]C1[LINE]"));
        parse(TestesInterface.arruma("[STX]6R|3|^^^A1b^AREA|1.4||||||||||1[CR][ETX]40[LINE]"));
        parse(TestesInterface.arruma("[STX]7R|4|^^^A1b^TIME|0.294||||||||||1[CR][ETX]C2[LINE]"));
        parse(TestesInterface.arruma("[STX]0R|5|^^^LA1c^AREA|1.2||||||||||1[CR][ETX]87[LINE]"));
        parse(TestesInterface.arruma("[STX]1R|6|^^^LA1c^TIME|0.701||||||||||1[CR][ETX]04[LINE]"));
        parse(TestesInterface.arruma("[STX]2R|7|^^^A1c^AREA|5.4||||||||||1[CR][ETX]45[LINE]"));
        parse(TestesInterface.arruma("[STX]3R|8|^^^A1c^TIME|0.920||||||||||1[CR][ETX]BF[LINE]"));
        parse(TestesInterface.arruma("[STX]4R|9|^^^P3^AREA|3.1||||||||||1[CR][ETX]F2[LINE]"));
        parse(TestesInterface.arruma("[STX]5R|10|^^^P3^TIME|1.465||||||||||1[CR][ETX]9D[LINE]"));
        parse(TestesInterface.arruma("[STX]6R|11|^^^P4^AREA|1.6||||||||||1[CR][ETX]21[LINE]"));
        parse(TestesInterface.arruma("[STX]7R|12|^^^P4^TIME|1.594||||||||||1[CR][ETX]A5[LINE]"));
        parse(TestesInterface.arruma("[STX]0R|13|^^^Ao^AREA|87.2||||||||||1[CR][ETX]83[LINE]"));
        parse(TestesInterface.arruma("[STX]1R|14|^^^Ao^TIME|1.714||||||||||1[CR][ETX]C7[LINE]"));
        parse(TestesInterface.arruma("[STX]2R|15|^^^TOTAL^AREA|3.46||||||||||1[CR][ETX]57[LINE]"));
        parse(TestesInterface.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));

        handShakeCharReceived('\u0006');
    }
}
