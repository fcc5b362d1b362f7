package kd.fi.er.example;

import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Host;

/**
 * The host's part: {@code <job> <input.json>} loads the input's host data (types, sql, data, user),
 * runs the job as the host would start it and prints the result as JSON.
 */
public class Main {
    static final Map<String, Job> JOBS = new TreeMap<>();

    static {
        JOBS.put("J8", new kd.fi.er.example.jobs.J8());
        JOBS.put("J3", new kd.fi.er.example.jobs.J3());
        JOBS.put("J4", new kd.fi.er.example.jobs.J4());
        JOBS.put("J5", new kd.fi.er.example.jobs.J5());
        JOBS.put("J6", new kd.fi.er.example.jobs.J6());
        JOBS.put("J7", new kd.fi.er.example.jobs.J7());
        JOBS.put("J1", new kd.fi.er.example.jobs.J1());
        JOBS.put("J2", new kd.fi.er.example.jobs.J2());
        JOBS.put("J15", new kd.fi.er.example.jobs.J15());
        JOBS.put("J16", new kd.fi.er.example.jobs.J16());
        JOBS.put("J17", new kd.fi.er.example.jobs.J17());
        JOBS.put("J12", new kd.fi.er.example.jobs.J12());
        JOBS.put("J13", new kd.fi.er.example.jobs.J13());
        JOBS.put("J14", new kd.fi.er.example.jobs.J14());
        JOBS.put("J9", new kd.fi.er.example.jobs.J9());
        JOBS.put("J10", new kd.fi.er.example.jobs.J10());
        JOBS.put("J11", new kd.fi.er.example.jobs.J11());
    }

    public static void main(String[] args) throws Exception {
        Job job = args.length == 2 ? JOBS.get(args[0]) : null;
        if (job == null) {
            System.err.println("usage: <job> <input.json>; jobs: " + String.join(", ", JOBS.keySet()));
            System.exit(2);
        }
        System.out.println(run(job, Host.load(Paths.get(args[1]))));
    }

    /** Runs a job on loaded host data and gives its result as indented JSON. */
    public static String run(Job job, JSONObject root) throws Exception {
        Object result = job.run(root.getJSONObject("input"));
        return JSON.toJSONString(JSON.parse(SerializationUtils.toJsonString(result)), SerializerFeature.PrettyFormat);
    }
}
