package kd.fi.er.example;

import com.alibaba.fastjson.JSONObject;

/** One job of the example: started as the host starts it, on the loaded host data. */
public interface Job {
    /** Runs the job on the input (its "input" part) and returns what is printed as JSON. */
    Object run(JSONObject input) throws Exception;
}
